package app.chat;

import app.translate.StringUtil;
import app.translate.TranslationDb;

public abstract class ChatDbWriter {
    /**
     * Both texts are cut to 1000 characters before escaping, so a cut never lands inside an escape
     * sequence. The escaped text may end up longer.
     */
    public static void insertMessage(Long timeStamp, int side, String fromXx, String toXx, String fromTxt, String toTxt) {
        // rajataan message pituudet
        fromTxt = StringUtil.truncate(fromTxt,1000);
        toTxt = StringUtil.truncate(toTxt,1000);

        // parsi tekstit
        fromTxt = StringUtil.escapeJson(fromTxt);
        toTxt = StringUtil.escapeJson(toTxt);

        // databasekutsu
        String sql = "INSERT INTO 'chat' (time, side,  from_xx , to_xx, from_txt, to_txt ) " +
                "VALUES (" +TranslationDb.escapeArgs(timeStamp, side, fromXx, toXx, fromTxt, toTxt) + ")";

        TranslationDb.execute(sql);
    }

    public static void deleteMessage(Long id){
        // Rows are matched on time, so the id is the message timestamp. Every row with that
        // timestamp is removed.
        String query = "DELETE FROM 'chat'  WHERE time='"+id.toString()+"'";
        TranslationDb.execute(query);
    }

    public static void clearMessages(){
        // There is no WHERE clause, so every chat row is removed.
        String query = "DELETE FROM 'chat' ";
        TranslationDb.execute(query);
    }
}
