/*
 * Immutable result of a validation check: a validity flag, a text message and a severity type,
 * with one predicate per type and a TYPE:message string form.
 */
package com.bea.workshop.common.ui.util;

public class ValidationMarker {

    public static enum MarkerType {
        MESSAGE_TYPE,
        ERROR_TYPE,
        WARNING_TYPE
    }

    private final boolean       _isValid;

    private final String        _message;

    private final MarkerType    _type;

    /**
     * Create a Validation Marker. An error marker must not be valid.
     * 
     * @param isValid
     * @param message
     * @param type
     */
    public ValidationMarker( final boolean isValid, final String message, final MarkerType type ) {
        // Every combination is allowed except a valid error. The check runs only when the JVM has
        // assertions enabled, so without them a valid error marker is accepted.
        assert (type != MarkerType.ERROR_TYPE) || !isValid;
        _isValid = isValid;
        _message = message;
        _type = type;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isMessage() {
        return _type == MarkerType.MESSAGE_TYPE;
    }

    public boolean isError() {
        return _type == MarkerType.ERROR_TYPE;
    }

    public boolean isValid() {
        return _isValid;
    }

    public boolean isWarning() {
        return _type == MarkerType.WARNING_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Gives, for example, "WARNING_TYPE:Name is empty" for a warning with that message; a null
        // message appears as "null".
        buffer.append(_type.name());
        buffer.append(":"); //$NON-NLS-1$
        buffer.append(_message);
        return buffer.toString();
    }
}
