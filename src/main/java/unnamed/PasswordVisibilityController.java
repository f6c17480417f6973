/*
 * Switches a TextView between an enabled and a disabled mode. When enabled, the transformation
 * method is wrapped in WrappingTransformationMethod unless it is already wrapped or is a
 * PasswordTransformationMethod, and RightFilter is appended to the input filters once; when
 * disabled, a wrapper is replaced by its original and TextViewInputFilter entries are removed from
 * the filters. setEnabled applies both changes together, while refreshTransformation only redoes
 * the transformation part.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class PasswordVisibilityController extends ColorMatrices {
    public boolean enabled;
    public final TextView editText;

    public final TextViewInputFilter RightFilter;

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    public PasswordVisibilityController(TextView textView) {
        this.editText = textView;
        this.enabled = true;
        // One filter instance per controller, so the enabled branch can find it by identity and
        // never add it twice.
        this.RightFilter = new TextViewInputFilter(textView);
    }

    @Override
    public final void refreshTransformation(boolean z) {
        // With false nothing changes, in either mode.
        if (z) {
            this.editText.setTransformationMethod(wrapTransformationMethod(this.editText.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean z) {
        this.enabled = z;
        this.editText.setTransformationMethod(wrapTransformationMethod(this.editText.getTransformationMethod()));
        this.editText.setFilters(getFilters(this.editText.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (!(transformationMethod instanceof WrappingTransformationMethod)) {
                // Password masking is left in place rather than wrapped.
                if (transformationMethod instanceof PasswordTransformationMethod) {
                    return transformationMethod;
                }
                return new WrappingTransformationMethod(transformationMethod);
            }
        } else if (transformationMethod instanceof WrappingTransformationMethod) {
            // Unwrapping hands back the method that was wrapped when the controller was enabled.
            return ((WrappingTransformationMethod) transformationMethod).original;
        }
        return transformationMethod;
    }

    // Adds the filter when enabled, otherwise strips every instance of it.
    @Override
    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        if (this.enabled) {
            // With filters [a, b] and RightFilter absent, the loop ends and returns a new array
            // [a, b, RightFilter]; if RightFilter is present anywhere, the same array comes back.
            int length = inputFilterArr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length + 1];
                    System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
                    inputFilterArr2[length] = this.RightFilter;
                    return inputFilterArr2;
                }
                if (inputFilterArr[i] == this.RightFilter) {
                    return inputFilterArr;
                }
                i++;
            }
        } else {
            // Keys are the indexes of every TextViewInputFilter, not only RightFilter, so filters
            // of that type added elsewhere are removed too.
            SparseArray sparseArray = new SparseArray(1);
            for (int i2 = 0; i2 < inputFilterArr.length; i2++) {
                InputFilter inputFilter = inputFilterArr[i2];
                if (inputFilter instanceof TextViewInputFilter) {
                    sparseArray.put(i2, inputFilter);
                }
            }
            // With no match the input array itself is returned, not a copy.
            if (sparseArray.size() == 0) {
                return inputFilterArr;
            }
            int length2 = inputFilterArr.length;
            // For [a, X, b] with X a TextViewInputFilter, this gives a two-slot array [a, b] in
            // the original order.
            InputFilter[] inputFilterArr3 = new InputFilter[inputFilterArr.length - sparseArray.size()];
            int i3 = 0;
            for (int i4 = 0; i4 < length2; i4++) {
                if (sparseArray.indexOfKey(i4) < 0) {
                    inputFilterArr3[i3] = inputFilterArr[i4];
                    i3++;
                }
            }
            return inputFilterArr3;
        }
    }
}
