package input;

/**
 * Parameter type of Utils.setMaxInputLines(InputField, String, int); that method only checks it
 * against null.
 */
public class InputField {
}
