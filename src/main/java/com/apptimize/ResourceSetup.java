/*
 * Registers one binding, for TextView text size, whose accessor converts between the view's pixel
 * size and whole scaled pixels using the app's display metrics.
 */
package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

/** Registers the bindings of resource-backed view properties. */
final class ResourceSetup {
    static final String TAG = ResourceSetup.class.getSimpleName();

    static final String TEXT_SIZE = "textSize";

    private ResourceSetup() {
    }

    /** Binds the text size of TextViews, in scaled pixels of the app's resources. */
    static void apply(ViewBindingResolver registry, final Resources resources) {
        registry.registerAndBind(ValueBinding.create(TEXT_SIZE, ValueCache.INTEGER, new IntegerConverter(),
                new ValueAccessor<Integer, TextView>() {
                    @Override
                    public Class<TextView> getViewType() {
                        return TextView.class;
                    }

                    @Override
                    public Method getGetterMethod() throws NoSuchMethodException {
                        return TextView.class.getMethod("getTextSize");
                    }

                    @Override
                    public void setValue(TextView target, Integer value) {
                        // Sets the size in SP so the view multiplies by scaledDensity, the inverse
                        // of the division in getValue.
                        target.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                    }

                    @Override
                    public Integer getValue(TextView target) {
                        // Pixels divided by scaledDensity, then rounded: with scaledDensity 2.0,
                        // 28px gives 14, and 27px also gives 14 because Math.round takes 13.5 up;
                        // setting 14 then yields 28px.
                        return Math.round(target.getTextSize() / resources.getDisplayMetrics().scaledDensity);
                    }
                }));
    }
}
