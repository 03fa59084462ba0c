/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norvazo.app.pnumticket;

class SettingsPrinterActivity$1 {
}
