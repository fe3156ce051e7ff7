/*
 * Concrete row binding that turns the three variables into view state. Each setter stores its
 * value, ORs in its own dirty bit (number 0x1, selectedOption 0x2, item 0x4), notifies observers
 * and requests a rebind. executeBindings then snapshots and clears the flags and recomputes only
 * the outputs whose mask, the variable's bit plus the full-invalidate bit 0x8, is set.
 * selectedOption decides which compound buttons are checked, item decides texts and which of
 * checkbox, radio group and title are visible, and number drives the label text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import setup.binding.ChoiceType;
import setup.binding.Question;

public class TroubleShootingItemBindingImpl extends TroubleShootingItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null because every bound view here is found by its binding tag rather than by id; mapBindings
   * still needs 8 slots, 0 for the root and 1 to 7 for tagged views.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // dirty flag: bits of bindings that still need to be evaluated
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public TroubleShootingItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private TroubleShootingItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots follow the tag numbers: labelText is slot 1, numberText slot 2, the checkbox 3, the
    // group 4, the radios 5 and 6, titleText 7; the casts must follow the parent constructor's
    // parameter order.
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[3]
        , (android.widget.RadioButton) bindings[5]
        , (android.widget.RadioButton) bindings[6]
        , (android.widget.RadioGroup) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    // Clears the binding tags mapBindings matched on for each bound view, so a later scan does not
    // treat them as unbound.
    this.optionCheckBox.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.firstRadio.setTag(null);
    this.secondRadio.setTag(null);
    this.radioGroup.setTag(null);
    this.titleText.setTag(null);
    this.labelText.setTag(null);
    this.numberText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is part of every mask in executeBindings, so the first pass computes every output.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Ids 16, 17 and 18 route to the three setters; a value of the wrong type throws
    // ClassCastException in the cast, and any other id returns false.
    if (16 == variableId) {
      setNumber((Integer) variable);
    }
    else if (17 == variableId) {
      setSelectedOption((Integer) variable);
    }
    else if (18 == variableId) {
      setItem((Question) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setNumber(@Nullable Integer Number) {
    this.mNumber = Number;
    synchronized(this) {
      // Bit 0x1 only meets mask 0x9, so a number change recomputes just the label text.
      mDirtyFlags |= 0x1L;
    }
    // Reports the same id that setVariable accepts for this property, so observers of this binding
    // see the change.
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  @Override
  public void setSelectedOption(@Nullable Integer SelectedOption) {
    this.mSelectedOption = SelectedOption;
    synchronized(this) {
      // Bit 0x2 only meets mask 0xa: just the checked state of the three compound buttons is
      // recomputed.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  public void setItem(@Nullable Question Item) {
    this.mItem = Item;
    synchronized(this) {
      // Bit 0x4 only meets mask 0xc, the texts and visibilities that depend on the Question.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copying and clearing under the lock means a setter running during this pass sets fresh bits
    // that trigger another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Fields are read once into locals so the whole pass works from one set of values even if a
    // setter runs meanwhile.
    java.lang.Integer number = mNumber;
    java.lang.Integer selectedOption = mSelectedOption;
    java.lang.String numberTextViewAndroidTextLabelTextNumber = null;
    boolean selectedOptionsFirstOption = false;
    int itemTypeCHECKBOXInt4VISIBLEInt8GONE = 0;
    boolean itemSelected = false;
    boolean itemTypeRADIOBUTTON = false;
    java.lang.String optionCheckBoxAndroidTextOptionsGet0 = null;
    boolean selectedOptionsSecondOption = false;
    ChoiceType itemFieldType = null;
    boolean itemTypeCHECKBOX = false;
    java.util.ArrayList<String> itemOptions = null;
    java.lang.String secondRadioAndroidTextItemOptionsGet1 = null;
    int radioGroupAndroidVisibilityItemTypeRADIOBUTTONInt4VISIBLEInt8GONE = 0;
    Question item = mItem;
    int titleTextAndroidVisibilityItemSelectedInt4VISIBLEInt8GONE = 0;
    java.lang.String itemQuestionText = null;

    // Example: after setNumber(3) alone the flags are 0x1; 0x1 & 0x9 is nonzero so the label
    // becomes "3. ", while 0x1 & 0xa and 0x1 & 0xc are zero and the buttons and item views keep
    // their current state.
    if ((dirtyFlags & 0x9L) != 0) {
                // read number + ". "
                numberTextViewAndroidTextLabelTextNumber = number + ". ";
    }
    if ((dirtyFlags & 0xaL) != 0) {
                // safeUnbox turns a null selectedOption into 0, so with no selection the first
                // option counts as chosen; any value other than 0 or 1 leaves both options
                // unchecked.
                int selectedOptionValue = ViewDataBinding.safeUnbox(selectedOption);
                // read selectedOption == 0
                selectedOptionsFirstOption = selectedOptionValue == 0;
                // read selectedOption == 1
                selectedOptionsSecondOption = selectedOptionValue == 1;
            if((dirtyFlags & 0xaL) != 0) {
                if(selectedOptionsFirstOption) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(selectedOptionsSecondOption) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
    }
    // All four item reads sit behind one null check; with a null item the selected flag stays
    // false and the field type null, so checkbox, radio group and title all end up GONE and the
    // texts are set to null.
    if ((dirtyFlags & 0xcL) != 0) {
            if (item != null) {
                // read item.isSelected()
                itemSelected = item.isSelected();
                // read item.getQuestionText()
                itemQuestionText = item.getQuestionText();
                // read item.getOptions()
                itemOptions = item.getOptions();
                // read item.getFieldType()
                itemFieldType = item.getFieldType();
            }
        if((dirtyFlags & 0xcL) != 0) {
            if(itemSelected) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }

                // read item.isSelected() ? View.VISIBLE : View.GONE
                titleTextAndroidVisibilityItemSelectedInt4VISIBLEInt8GONE = ((itemSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read item.getFieldType() == ChoiceType.RADIOBUTTON
                itemTypeRADIOBUTTON = (itemFieldType) == (ChoiceType.RADIOBUTTON);
        if((dirtyFlags & 0xcL) != 0) {
            if(itemTypeRADIOBUTTON) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
                // read item.getFieldType() == ChoiceType.CHECKBOX
                itemTypeCHECKBOX = (itemFieldType) == (ChoiceType.CHECKBOX);
            if((dirtyFlags & 0xcL) != 0) {
                if(itemTypeCHECKBOX) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
                // getFromList returns null for a null list or an index outside its size, so a
                // Question with a single option leaves the second radio's text null rather than
                // throwing.
                if (itemOptions != null) {
                    // read item.getOptions().get(0)
                    optionCheckBoxAndroidTextOptionsGet0 = ViewDataBinding.getFromList(itemOptions,0);
                    // read item.getOptions().get(1)
                    secondRadioAndroidTextItemOptionsGet1 = ViewDataBinding.getFromList(itemOptions,1);
                }
                // read item.getFieldType() == ChoiceType.RADIOBUTTON ? View.VISIBLE : View.GONE
                radioGroupAndroidVisibilityItemTypeRADIOBUTTONInt4VISIBLEInt8GONE = ((itemTypeRADIOBUTTON) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read item.getFieldType() == ChoiceType.CHECKBOX ? View.VISIBLE : View.GONE
                itemTypeCHECKBOXInt4VISIBLEInt8GONE = ((itemTypeCHECKBOX) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }

    if ((dirtyFlags & 0xaL) != 0) {
        // The checkbox and the first radio both mirror selectedOption == 0, so a checkbox row
        // shows checked only when the selection is 0; the second radio mirrors == 1.
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.optionCheckBox, selectedOptionsFirstOption);
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.firstRadio, selectedOptionsFirstOption);
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.secondRadio, selectedOptionsSecondOption);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        // The checkbox and the first radio share option 0 as their text. Example: a selected
        // RADIOBUTTON question gives radio group VISIBLE, checkbox GONE and title VISIBLE; a type
        // that is neither CHECKBOX nor RADIOBUTTON hides both controls.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.optionCheckBox, optionCheckBoxAndroidTextOptionsGet0);
        this.optionCheckBox.setVisibility(itemTypeCHECKBOXInt4VISIBLEInt8GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstRadio, optionCheckBoxAndroidTextOptionsGet0);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondRadio, secondRadioAndroidTextItemOptionsGet1);
        this.radioGroup.setVisibility(radioGroupAndroidVisibilityItemTypeRADIOBUTTONInt4VISIBLEInt8GONE);
        this.titleText.setVisibility(titleTextAndroidVisibilityItemSelectedInt4VISIBLEInt8GONE);
        // numberText receives the question text, while labelText below receives the number string.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.numberText, itemQuestionText);
    }
    if ((dirtyFlags & 0x9L) != 0) {
        // Runs for a number change or a full invalidate, setting the "n. " string built earlier in
        // this pass.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelText, numberTextViewAndroidTextLabelTextNumber);
    }
  }
}
