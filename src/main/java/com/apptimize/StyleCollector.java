package com.apptimize;

import java.util.List;

/**
 * Visitor that adds the styles of visited {@link Config} and
 * {@link StyleOverride} entries to the given list.
 */
class StyleCollector extends VariantVisitor
{
    StyleCollector(List styles)
    {
        this.styles = styles;
    }

    @Override
    public boolean visit(Config v)
    {
        v.addStyles(styles);
        return true;
    }

    @Override
    public boolean visit(StyleOverride v)
    {
        styles.add(v.getStyle());
        return true;
    }

    final List styles;
}
