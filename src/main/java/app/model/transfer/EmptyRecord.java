/*
 * Declares no members, so an instance carries no data of its own.
 */
package app.model.transfer;

public class EmptyRecord {}
