/*
 * Combines an AutoCompleteTextView and a clear button, inflated from a layout into this
 * RelativeLayout, and keeps the button visible only while the field has focus and holds text.
 * initView inflates the layout, looks up both children, hides the button and then attaches the
 * click, text and focus listeners. Those listeners all read the shared editText and clearButton
 * fields, so the lookups have to come first. The hint is read from the XML attributes, and one
 * particular hint switches the field to numeric input, while the public methods forward to the
 * inner field.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import bravetor.trainrunningstatus.R;

public class ClearableEditText extends RelativeLayout {
    LayoutInflater inflater = null;
    AutoCompleteTextView editText;
    Button clearButton;

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }
    /**
     * Unlike the other two constructors, this one does not call initView, so the layout is not
     * inflated and editText and clearButton stay null.
     */
    public ClearableEditText(Context context) {
        super(context);
    }
    void attachFocusListener(){
        editText.setOnFocusChangeListener(new FocusChangeListener(this,this));
    }
    void initView(AttributeSet attrs) {
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clearable_edit_text, this, true);
        editText = (AutoCompleteTextView) findViewById(R.id.clearable_edit);
        clearButton = (Button) findViewById(R.id.clearable_button_clear);
        // The field starts empty, so the button starts hidden; from here on the text watcher and
        // focus listener set its visibility.
        clearButton.setVisibility(View.INVISIBLE);
        attachClearListener();
        attachTextWatcher();
        attachFocusListener();
        // getAttributeValue(3) reads by position, so the hint is whichever attribute sits at index
        // 3 in the set the layout supplied, not a named attribute.
        editText.setHint(attrs.getAttributeValue(3));
        if(attrs.getAttributeValue(3).equals("Enter 10 digit PNR no"))editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    class FocusChangeListener implements OnFocusChangeListener{
        final ClearableEditText view;
        final ClearableEditText owner;
        FocusChangeListener(ClearableEditText owner,ClearableEditText view){
            this.owner = owner;
            this.view = view;
        }
        /**
         * Losing focus always hides the button; gaining focus shows it only if there is text, so
         * focusing a field holding "12" shows it while an empty one keeps it hidden.
         */
        public void onFocusChange(View v, boolean hasFocus){
            if (!hasFocus) {
                view.clearButton.setVisibility(View.INVISIBLE);
            } else {
                if(view.editText.getText().length()>0)
                    view.clearButton.setVisibility(View.VISIBLE);
                else
                    view.clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    void attachClearListener() {
        clearButton.setOnClickListener(new ClearButtonListener(this,this));
    }
    class TextChangeWatcher implements TextWatcher {
        final ClearableEditText view;
        final ClearableEditText owner;
        TextChangeWatcher(ClearableEditText owner,ClearableEditText view){
            this.owner = owner;
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        /**
         * Runs on every edit, setText calls included, so the button tracks the text while typing.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0) view.clearButton.setVisibility(View.VISIBLE);
            else
                view.clearButton.setVisibility(View.INVISIBLE);
        }
    }
    class ClearButtonListener implements OnClickListener{
        final ClearableEditText view;
        final ClearableEditText owner;
        ClearButtonListener(ClearableEditText owner, ClearableEditText view){
            this.owner = owner;
            this.view = view;
        }

        public void onClick(View v) {
            // Setting empty text fires onTextChanged with length 0, which hides this button again.
            view.editText.setText("");
        }
    }
    void attachTextWatcher() {
        editText.addTextChangedListener(new TextChangeWatcher(this,this));
    }
    public Editable getText() {
        return editText.getText();
    }
    public void setAdapter(ArrayAdapter adapter){
        editText.setAdapter(adapter);
    }
    public void setError(String warning){
        editText.setError(warning);
    }
    public void setText(String str){editText.setText(str);}

}
