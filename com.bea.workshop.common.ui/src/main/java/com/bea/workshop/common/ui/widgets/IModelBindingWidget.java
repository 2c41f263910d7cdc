/*
 * Contract for widgets that link their value to one named property of a model.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.util.IModel;

public interface IModelBindingWidget {
    
    void bind(IModel model, String property);
    
}
