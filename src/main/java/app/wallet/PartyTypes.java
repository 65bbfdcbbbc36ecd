/*
 * Party kinds as strings: a person or an entity.
 */
package app.wallet;

public interface PartyTypes {
    String personType = "PERSON";
    String entityType = "ENTITY";
}
