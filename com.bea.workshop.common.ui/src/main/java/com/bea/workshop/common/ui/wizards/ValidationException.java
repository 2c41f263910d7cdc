package com.bea.workshop.common.ui.wizards;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Exception that indicates something is wrong in validating a wizard page.
 * <p>
 * By default, the message type is ERROR
 */
public class ValidationException extends Exception implements IMessageProvider {

    private static final long serialVersionUID = 1L;

    private int _messageType;

    public static ValidationException forStatus(IStatus status) {
        // Only ERROR severity maps to an error message; every other severity, including INFO, is
        // shown as a warning.
        return new ValidationException(status.getMessage(), (status.getSeverity() == IStatus.ERROR) ? IMessageProvider.ERROR : IMessageProvider.WARNING);
    }

    public ValidationException(String msg) {
        // Messages without an explicit type are shown as errors.
        this(msg, IMessageProvider.ERROR);
    }

    public ValidationException(String msg, int messageType) {
        super(msg);
        _messageType = messageType;
    }

    /**
     * @see IMessageProvider#getMessageType()
     */
    public int getMessageType() {
        return _messageType;
    }
}
