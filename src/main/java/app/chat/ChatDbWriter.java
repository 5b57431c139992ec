package app.chat;

import app.translate.StringUtil;
import app.translate.TranslationDb;

public abstract class ChatDbWriter {
    /**
     * Both texts are cut to 1000 characters and stored as they are (escapeArgs quotes them), so
     * the history reads them back unchanged.
     */
    public static void insertMessage(Long timeStamp, int side, String fromXx, String toXx, String fromTxt, String toTxt) {
        // rajataan message pituudet
        fromTxt = StringUtil.truncate(fromTxt,1000);
        toTxt = StringUtil.truncate(toTxt,1000);

        // databasekutsu
        String sql = "INSERT INTO 'chat' (time, side,  from_xx , to_xx, from_txt, to_txt ) " +
                "VALUES (" +TranslationDb.escapeArgs(timeStamp, side, fromXx, toXx, fromTxt, toTxt) + ")";

        TranslationDb.execute(sql);
    }

    public static void deleteMessage(Long timeStamp){
        // Rows are matched on time, so every row with that timestamp is removed.
        String query = "DELETE FROM 'chat'  WHERE time='"+timeStamp.toString()+"'";
        TranslationDb.execute(query);
    }

    public static void clearMessages(){
        // There is no WHERE clause, so every chat row is removed.
        String query = "DELETE FROM 'chat' ";
        TranslationDb.execute(query);
    }
}
