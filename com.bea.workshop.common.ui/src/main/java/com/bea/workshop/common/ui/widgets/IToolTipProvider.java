package com.bea.workshop.common.ui.widgets;

/**
 * Supplies tooltip text for an object, varied by a caller-defined type code.
 */
public interface IToolTipProvider {

    /**
     * Get the tooltip for the receiver <code>Object</code> and the given
     * tooltip type.
     * 
     * @param object
     * @param toolTipType
     * @return String
     */
    public String getToolTipText(Object object, int toolTipType);
}
