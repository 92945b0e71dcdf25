/*
 * Checks the compound text field on the schedule search screen. It covers the hint taken from the
 * layout attribute, a clear button that shows only while the field holds text and has focus, a
 * click on that button emptying the field, and numeric input on the inner edit text.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;

import bravetor.trainrunningstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    @Test
    public void clearButtonFollowsTextAndFocusAndClears() {
        SchaduleActivity activity = Robolectric.setupActivity(SchaduleActivity.class);
        ClearableEditText field = (ClearableEditText) activity.findViewById(R.id.txtTrainno);
        // The field exposes its inner editText and clearButton directly, which lets the test read
        // the hint and the visibility without searching the layout.
        assertEquals("Enter 5 digit Train No", field.editText.getHint().toString());
        assertEquals(View.INVISIBLE, field.clearButton.getVisibility());

        field.setText("12301");
        assertEquals(View.VISIBLE, field.clearButton.getVisibility());
        field.clearButton.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.INVISIBLE, field.clearButton.getVisibility());

        field.setText("12301");
        // The focus listener is called by hand rather than moving real focus, so only the field's
        // own reaction to losing and regaining focus is tested.
        field.editText.getOnFocusChangeListener().onFocusChange(field.editText, false);
        assertEquals(View.INVISIBLE, field.clearButton.getVisibility());
        field.editText.getOnFocusChangeListener().onFocusChange(field.editText, true);
        assertEquals(View.VISIBLE, field.clearButton.getVisibility());
    }

    @Test
    public void pnrHintAsksForNumbers() {
        ClearableEditText field = new ClearableEditText(Robolectric.setupActivity(SchaduleActivity.class),
                Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.id, "@+id/txtTrainno")
                        .addAttribute(android.R.attr.layout_width, "match_parent")
                        .addAttribute(android.R.attr.layout_height, "wrap_content")
                        .addAttribute(android.R.attr.hint, "Enter 10 digit PNR no")
                        .build());
        assertEquals("Enter 10 digit PNR no", field.editText.getHint().toString());
        // The attribute set above names no input type, so the numeric type must come from the
        // field itself.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.editText.getInputType());
    }
}
