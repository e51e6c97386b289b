/*
 * Checks that the field keeps its text in the form of a possible dotted IPv4 address while typed
 * or set. Edits that would break that form are dropped and the text stays as it was.
 */
package com.fensavia.remotesettinguilib;

import static org.junit.Assert.assertEquals;

import android.text.Editable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IPAddressEditTextTest {
    private final IPAddressEditText field = new IPAddressEditText(RuntimeEnvironment.getApplication());

    /**
     * Appends at the end, as typing would, and returns the text after the field's filter has run.
     */
    private String type(String text) {
        field.getText().append(text);
        return field.getText().toString();
    }

    @Test
    public void acceptsDottedQuadTypedOrSet() {
        field.setText("192.168.1.20");
        assertEquals("192.168.1.20", field.getText().toString());
        field.setText("");
        assertEquals("10.", type("10."));
        assertEquals("10.0.255.1", type("0.255.1"));
        // Removing the 0 of the second part leaves an empty part, which is still accepted.
        field.getText().delete(3, 4);
        assertEquals("10..255.1", field.getText().toString());
    }

    @Test
    public void refusesWhatIsNoAddress() {
        field.setText("10.0.0.25");
        // Each refused append would give 256, a fifth part or a non-digit. Appending 5 to 25 gives
        // 255, but a further 0 would give 2550.
        assertEquals("10.0.0.25", type("6"));
        assertEquals("10.0.0.25", type("."));
        assertEquals("10.0.0.25", type(" "));
        assertEquals("10.0.0.25", type("a"));
        assertEquals("10.0.0.255", type("5"));
        assertEquals("10.0.0.255", type("0"));
        Editable text = field.getText();
        // Deleting the last dot would join 0 and 255 into 0255, so the edit is refused.
        text.delete(6, 7);
        assertEquals("10.0.0.255", text.toString());
        field.setText("300.1.1.1");
        // A whole text with a part over 255 is replaced by empty text.
        assertEquals("", field.getText().toString());
    }
}
