/*
 * Runs one ticket print as a two-stage task that shares its state through fields of
 * PrintNumTicketActivity. Stage 0 reuses or creates the session's printer, connects and reads its
 * status, and sets the character set. It then prints every copy inside one print transaction and
 * disconnects unless the link is to be kept. It records connectResult and printResult on the
 * activity and posts a stage-1 task to the main looper. Stage 1 dismisses the progress dialog,
 * shows the first error found, and only on full success advances and saves the ticket counter.
 */
package com.norvazo.app.pnumticket;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.norvazo.app.assist.UserSession;

import printer.ReceiptPrinter;
import errors.PrinterException;
import escpos.PrinterManager;
import trace.SessionConfig;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

public final class PrintTicketTask implements Runnable
{
    /**
     * 0 selects the printing stage; any other value selects the follow-up stage that stage 0 posts
     * when it ends.
     */
    public final int mode;
    public final PrintNumTicketActivity activity;

    public PrintTicketTask(PrintNumTicketActivity printNum, int taskKind)
    {
        mode = taskKind;
        activity = printNum;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
        case 0:
            // Bound to the main looper, so the follow-up posted at the end runs on the UI thread,
            // where the dialog and error views can be touched.
            Handler handler = new Handler(Looper.getMainLooper());
            // The printer object lives in the session singleton; when absent it is built once,
            // given the activity context, and stored back so later runs reuse the same instance.
            UserSession userSession = UserSession.getInstance();
            activity.escPosPrinter = userSession.getESCPOSPrinter();
            if (null == activity.escPosPrinter)
            {
                activity.escPosPrinter = new ReceiptPrinter();
                activity.escPosPrinter.setContext(activity.activityContext);
                userSession.setESCPOSPrinter(activity.escPosPrinter);
                activity.escPosPrinter.toString();
            }
            // A result of 1001 gets a second look: if the existing link still checks out, the
            // status bits decide the result, otherwise the link is dropped and connected again.
            // Bits are tested in the order 0x10, 0x20, 0x80, so status 0x30 gives 1201, and a
            // nonzero status with none of these bits, such as 0x40, leaves 1001.
            int result = activity.connectPrinter(activity.interfaceType, activity.portAddress);
            if (1001 == result)
            {
                if (0 == activity.escPosPrinter.checkConnection())
                {
                    int status = activity.escPosPrinter.getStatus();
                    if (status == 0)
                    {
                        result = 0;
                    }
                    else if (0 < (status & 0x10))
                    {
                        result = 1201;
                    }
                    else if (0 < (status & 0x20))
                    {
                        result = 1202;
                    }
                    else if (0 < (status & 0x80))
                    {
                        result = 1102;
                    }
                }
                else
                {
                    activity.escPosPrinter.disconnect();
                    result = activity.connectPrinter(activity.interfaceType, activity.portAddress);
                }
            }
            // An interrupt only ends the pause early; the run continues with the same result.
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException exception) {

            }

            // Stage 1 reads connectResult, and any value but 0 skips all printing below.
            activity.connectResult = result;
            // Printing sets it again; without a print, stage 1 must not count the ticket
            activity.printResult = result;
            if (0 == activity.connectResult)
            {
                // The ticket number is drawn as a bitmap once and reused for every copy.
                Bitmap bitmap = activity.bitmapCounter.getBitmapCounter
                                (
                            activity.ticketCounter,
                            activity.digitNumber,
                            20
                                );
                ReceiptPrinter localPrinter = activity.escPosPrinter;
                String charName = activity.characterSet;
                SessionConfig config = localPrinter.config;
                // Tracing is optional: each printer step below is bracketed by logStart and logEnd
                // only while config.enabled is set.
                if (config.enabled)
                {
                    Object[] trace = new Object[]{charName};
                    config.logStart("setEncoding", trace);
                }
                // The encoding is chosen in two passes over the known charsets, first by canonical
                // name and then by alias, and result stays 1101 if neither matches; a name known
                // only as an alias is accepted on the second pass.
                result = 1101;
                SortedMap charsetMap = PrinterManager.CHARSET_MAP;
                Iterator iterator = charsetMap.values().iterator();
                while (true)
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    Charset element = (Charset) iterator.next();
                    if (element.name().equals(charName))
                    {
                        result = 0;
                        break;
                    }
                }
                // Set true as soon as any charset lists charName among its aliases; it ends both
                // loops.
                boolean isNotNameWithAlias = false;
                if (0 != result)
                {
                    iterator = charsetMap.values().iterator();
                    while (true)
                    {
                        if (!iterator.hasNext())
                        {
                            break;
                        }
                        Charset element = (Charset) iterator.next();
                        String[] aliases = element.aliases().toArray(new String[0]);
                        int aliasCount = aliases.length;
                        int k = 0;
                        while (k < aliasCount)
                        {
                            if (aliases[k++].equals(charName))
                            {
                                isNotNameWithAlias = true;
                                break;
                            }
                        }

                        if (isNotNameWithAlias)
                        {
                            break;
                        }
                    }

                    if (isNotNameWithAlias)
                    {
                        result = 0;
                    }
                }
                // A failed lookup leaves the printer's earlier encoding in place and printing goes
                // on anyway; on success the name is stored even when there is no session to apply
                // it to.
                if (0 == result)
                {
                    if (null != localPrinter.session)
                    {
                        localPrinter.session.setCharset(charName);
                    }
                    localPrinter.charsetName = charName;
                }
                if (config.enabled)
                {
                    Object[] trace = new Object[]{result};
                    config.logEnd("setEncoding", trace);
                }
                // Each text gets a trailing newline, so a length of 1 below means the setting was
                // empty: an empty header becomes "\n" and is skipped.
                String printHeaderText = activity.printHeaderText + "\n";
                String printDayTimeText =
                    activity.getDayTime() + "\n";
                String printCaptionText =
                    activity.printCaptionText + "\n";
                String printFooterText =
                    activity.printFooterText + "\n";
                // The copies run between transactionPrint(11) here and transactionPrint(12) after
                // the loop, whose return value becomes the print result.
                localPrinter.transactionPrint(11);
                // Drawer 1 wins over drawer 2 before printing, and drawer 2 is also opened after
                // each copy, so with only buzzer 2 set and two copies it opens three times.
                if (activity.drawerBuzzer1)
                {
                    localPrinter.openDrawer(1);
                }
                else if (activity.drawerBuzzer2)
                {
                    localPrinter.openDrawer(2);
                }
                // Settings store copyNumber as 1 or 2; a value below 1 prints nothing but still
                // ends the transaction.
                for (int copy = 1; copy <= activity.copyNumber; copy++)
                {
                    // Upside-down copies print the sections in reverse order, footer first and
                    // logo last, inside print mode 12547, and each multi-line text goes through
                    // reverseLines; the date line is not reversed.
                    if (activity.upsideDown)
                    {
                        localPrinter.setPrintMode(12547);
                        if (1 < printFooterText.length())
                        {
                            String upsideDownText = PrintNumTicketActivity.reverseLines(printFooterText);
                            localPrinter.printStyledText(0, 0, upsideDownText);
                        }
                        localPrinter.printStyledText(8, 0, "");
                        localPrinter.printBitmap(bitmap);
                        if (1 < printCaptionText.length())
                        {
                            String captionText = PrintNumTicketActivity.reverseLines(printCaptionText);
                            localPrinter.lineFeed();
                            localPrinter.printStyledText(0, 17, captionText);
                        }
                        localPrinter.lineFeed();
                        localPrinter.printStyledText(0, 0, printDayTimeText);
                        if (1 < printHeaderText.length())
                        {
                            String headerText = PrintNumTicketActivity.reverseLines(printHeaderText);
                            localPrinter.lineFeed();
                            localPrinter.printStyledText(0, 16, headerText);
                        }
                        if (activity.logoImage1)
                        {
                            localPrinter.lineFeed();
                            localPrinter.printData(new byte[]{});
                            localPrinter.flush();
                        }
                        // Mode 1 is restored at the end of each upside-down copy, and the next
                        // copy sets 12547 again.
                        localPrinter.setPrintMode(1);
                    }
                    else
                    {
                        if (activity.logoImage1)
                        {
                            localPrinter.printData(new byte[]{});
                            localPrinter.flush();
                            localPrinter.lineFeed();
                        }
                        if (1 < printHeaderText.length())
                        {
                            localPrinter.printStyledText(0, 16, printHeaderText);
                            localPrinter.lineFeed();
                        }
                        localPrinter.printStyledText(0, 0, printDayTimeText);
                        localPrinter.lineFeed();
                        if (1 < printCaptionText.length())
                        {
                            localPrinter.printStyledText(0, 17, printCaptionText);
                            localPrinter.lineFeed();
                        }
                        localPrinter.printBitmap(bitmap);
                        localPrinter.printStyledText(8, 0, "");
                        if (1 < printFooterText.length())
                        {
                            localPrinter.printStyledText(0, 0, printFooterText);
                        }
                    }
                    // Only the exact text "Thermal Roll Paper" takes the cut path; any other paper
                    // type gets a form feed instead.
                    if (activity.paperType.equals("Thermal Roll Paper"))
                    {
                        if (config.enabled)
                        {
                            Object[] trace = new Object[]{-4};
                            config.logStart("cutPaper", trace);
                        }
                        // Both the cut and the feed start from 1104, which an exception other than
                        // PrinterException leaves in place, and 1002 means there is no session.
                        // This value only reaches the trace log, because printResult comes from
                        // the transaction end.
                        result = 1104;
                        try
                        {
                            if (null != localPrinter.session)
                            {
                                localPrinter.session.printText(new String(""));
                                result = 0;
                            }
                            else
                            {
                                result = 1002;
                            }
                        }
                        catch (PrinterException printerException)
                        {
                            // mapErrorCode folds the exception's module and code into one result
                            // code.
                            result = PrinterManager.mapErrorCode(printerException.module, printerException.code);
                        }
                        catch (Exception exception)
                        {
                            // !Do nothing!
                        }
                        if (config.enabled)
                        {
                            Object[] trace = new Object[]{result};
                            config.logEnd("cutPaper", trace);
                        }
                    }
                    else
                    {
                        if (config.enabled)
                        {
                            Object[] trace = new Object[]{2};
                            config.logStart("markFeed", trace);
                        }
                        result = 1104;
                        try
                        {
                            if (null != localPrinter.session)
                            {
                                localPrinter.session.formFeed();
                                result = 0;
                            }
                            else
                            {
                                result = 1002;
                            }
                        }
                        catch (PrinterException printerException)
                        {
                            result = PrinterManager.mapErrorCode(printerException.module, printerException.code);
                        }
                        catch (Exception exception)
                        {
                            // !Do nothing!
                        }
                        if (config.enabled)
                        {
                            Object[] trace = new Object[]{result};
                            config.logEnd("markFeed", trace);
                        }
                    }
                    if (activity.drawerBuzzer2)
                    {
                        localPrinter.openDrawer(2);
                    }
                }
                // Ending the transaction yields printResult, which stage 1 checks before counting
                // the ticket.
                activity.printResult =
                                localPrinter.transactionPrint(12);
                // After a failed transaction the session output is reset; the reset outcome, like
                // the cut and feed outcomes, only goes to the trace log.
                if (0 != activity.printResult)
                {
                    if (config.enabled)
                    {
                        config.logStart("clearOutput");
                    }
                    result = 0;
                    try
                    {
                        if (false)
                        {
                            throw (PrinterException) null;
                        }
                        if (null != localPrinter.session)
                        {
                            localPrinter.session.reset();
                            result = 0;
                        }
                        else
                        {
                            result = 1002;
                        }
                    }
                    catch (PrinterException printerException)
                    {
                        result = PrinterManager.mapErrorCode(printerException.module, printerException.code);
                    }
                    catch (Exception exception)
                    {
                        result = 1104;
                    }
                    if (config.enabled)
                    {
                        Object[] trace = new Object[]{result};
                        config.logEnd("clearOutput", trace);
                    }
                }
            }
            // Runs even after a failed connect, so the link is dropped unless the user chose to
            // keep it.
            if (!activity.keepConnection)
            {
                activity.escPosPrinter.disconnect();
            }
            // Stage 1 is posted last, after printing and disconnecting, so it sees the final
            // connectResult and printResult.
            handler.post(new PrintTicketTask(activity, 1));
            break;
        default:
            activity.progressBarDialog.dismiss();
            // A connect result of 1001 is not shown here, but with no printing printResult also
            // holds 1001, so the check below shows it. Any other nonzero connect result, such as
            // 1202, is shown and the counter stays put.
            if (0 != activity.connectResult)
            {
                if (1001 != activity.connectResult)
                {
                    activity.showError(activity.connectResult);
                    break;
                }
            }
            if (0 != activity.printResult)
            {
                activity.showError(activity.printResult);
                break;
            }
            // The counter advances only after both checks pass and wraps from 999999 to 0: 999999
            // becomes 1000000, which exceeds the limit and is reset.
            if ((++activity.ticketCounter) > 999999)
            {
                activity.ticketCounter = 0;
            }
            // The new value is kept as text in the session and saved under the activity's
            // preference id, so the next ticket continues from it.
            String counterText = String.valueOf(activity.ticketCounter);
            UserSession.getInstance().setTicketCounter(counterText);
            Settings.saveTicketCounter
                (
                            activity.activityContext,
                            activity.preferenceId,
                            counterText
                );
            break;
        }
    }
}
