/*
 * Reports whether app.db exists in AppState.context's database directory, without opening it.
 */
package app.chat;

import app.core.AppState;

public abstract class DatabaseFileCheck {
    static public boolean databaseExists() {
        return AppState.context.getDatabasePath("app.db").exists();
    }
}
