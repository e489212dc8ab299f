/*
 * Removes from an EditText every character that is not an ASCII letter, an ASCII digit or a CJK
 * ideograph in U+4E00 to U+9FA5, rewriting the text after each change.
 */
package com.teltedor.measure.ui.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * the wiring code is like this: <pre>yourEditText.addTextChangedListener(new InvalidCharWatcher(yourEditText))</pre>
 */
public class InvalidCharWatcher implements TextWatcher {

  private String invalidCharRegex = "[^a-zA-Z0-9\\u4E00-\\u9FA5]";
  private EditText editText;

  public InvalidCharWatcher(EditText editText) {
    if (editText == null) {
      throw new IllegalArgumentException("edittext can not be null");
    }
    this.editText = editText;
  }

  private String removeMatches(String regex, String target) {
    return target.replaceAll(regex, "");
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable e) {
    String target = e.toString();
    String result = removeMatches(invalidCharRegex, target);
    // Detaching first stops the replace below from calling afterTextChanged on this watcher again;
    // it is attached again once the text is rewritten, e.g. a b-1 becomes ab1.
    editText.removeTextChangedListener(this);
    e.replace(0, e.length(), result.trim());
    editText.addTextChangedListener(this);
  }

}
