/*
 * Shared string keys for item groups and the word flag, implicitly static and final as interface
 * fields.
 */
package com.elnonia.alphabet;

public interface Common {

    public String ALPHABET_ELEMENT_GROUP = "element";
    public String MODIFICATOR_GROUP = "modificator";
    public String PIC_GROUP = "pic";
    public String SOUNDS_GROUP = "sounds";

    public String WORD_FLAG = "word";
}
