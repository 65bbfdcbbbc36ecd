/*
 * Declares no fields or methods, so it serves only as an empty type or instance.
 */
package app.model.transfer;

public class EmptyEntry {}
