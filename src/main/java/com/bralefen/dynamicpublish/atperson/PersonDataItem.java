package com.bralefen.dynamicpublish.atperson;

/**
 * An entry of the @-person picker's list, handed to OnPersonSelectListener when it is chosen.
 * The picker itself is not in the repo, so nothing reads or fills an entry yet.
 */
public class PersonDataItem {
}
