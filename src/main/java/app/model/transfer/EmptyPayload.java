package app.model.transfer;

/**
 * Has no fields, so every instance carries the same empty content.
 */
public class EmptyPayload {}
