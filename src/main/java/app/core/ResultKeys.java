/*
 * String keys of the maps that hold a translation answer. They cover the echo of the request
 * (req_*), the translated text with its gendered forms, and dictionary parts such as definitions,
 * examples, synonyms and word lists. Each value equals its field name, so a key read from a stored
 * map can be matched back to its constant.
 */
package app.core;

/**
 * Keys of the translation results.
 */
public abstract class ResultKeys {
    public static final String categ_typ = "categ_typ";
    public static final String defin_li = "defin_li";
    public static final String defin_str = "defin_str";
    public static final String defini = "defini";
    public static final String examp_str = "examp_str";
    public static final String exampl = "exampl";
    public static final String phonet = "phonet";
    public static final String req_lang_detect = "req_lang_detect";
    public static final String req_lang_from = "req_lang_from";
    public static final String req_lang_to = "req_lang_to";
    public static final String req_text = "req_text";
    public static final String success = "success";
    public static final String sugg = "sugg";
    public static final String synon_li = "synon_li";
    public static final String synony = "synony";
    public static final String tran_ex = "tran_ex";
    public static final String transl = "transl";
    public static final String transl_femme = "transl_femme";
    public static final String transl_mascu = "transl_mascu";
    public static final String word_from = "word_from";
    public static final String word_li = "word_li";
    public static final String word_src = "word_src";
    public static final String word_to_li = "word_to_li";
}
