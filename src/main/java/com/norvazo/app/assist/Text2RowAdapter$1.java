/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norvazo.app.assist;

class Text2RowAdapter$1 {
}
