/*
 * Fixed English labels, one per part of speech or result section. They are literal strings, not
 * resources, so they do not follow the UI language. Each label is the field name capitalised,
 * except that phonetic, synonym and example have plural labels.
 */
package app.keys;

/**
 * Display labels of the parts of speech and result sections that a dictionary answer can hold.
 */
public abstract class PosKeys {
    public static final String phonetic = "Phonetics";
    public static final String adjective = "Adjective";
    public static final String translation = "Translation";
    public static final String definition = "Definition";
    public static final String synonym = "Synonyms";
    public static final String example = "Examples";
    public static final String verb = "Verb";
    public static final String noun = "Noun";
    public static final String adverb = "Adverb";
    public static final String pronoun = "Pronoun";
    public static final String preposition = "Preposition";
    public static final String conjunction = "Conjunction";
    public static final String exclamation = "Exclamation";
    public static final String interjection = "Interjection";
    public static final String article = "Article";
    public static final String particle = "Particle";
    public static final String abbreviation = "Abbreviation";
    public static final String symbol = "Symbol";
}
