package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps one text value in a one-column table. save updates when a row exists, so the table holds
 * at most one row.
 */
public class SQLiteSaveModel {
    static  String Database = "savemodel";
    static SQLiteDatabase database ;
    static  String TABLE = "savemodel";
    /**
     * Returned by getSaveModels when the table is empty, so a stored "0" reads the same as no
     * data.
     */
    public static  String KHONGCO_dulieu_savemodels = "0" ;

    public static String getSaveModels(Context context) {
        String savemodels = new String() ;

        connectTables(context);
        Cursor c = database.rawQuery("Select * from "+TABLE, null);
            // Only the data column of the first row is read.
            if (c.moveToFirst()) {
//lấy được dòng đầu tiên, và chỉ có duy nhất 1 dòng cho SQLite Store model
                savemodels = c.getString(0) ;
            }
            else
                savemodels = KHONGCO_dulieu_savemodels ;



        c.close() ;
        database.close();
        return  savemodels ;
    }

    public static boolean checkIsHasRecord(Context context) {

        connectTables(context);

        Cursor c = database.rawQuery("Select * from "+TABLE, null);

        boolean isnotemptyrecord = c.moveToFirst();// nếu không có dòng nào nó sẽ false
        c.close();
        database.close();

        return  isnotemptyrecord ;
    }

    static void connectTables(Context context) {
        database = context.openOrCreateDatabase(Database, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String queryCreateDB = new String();
        queryCreateDB = "CREATE TABLE IF NOT EXISTS "
                + TABLE
                + " (data NVARCHAR(3000) )";

        database.execSQL(queryCreateDB);
        // execSQL là hàm user để xác nhận việc dùng sql query cho android
    }
    /**
     * Uses the handle the caller already opened and doesn't close it; call it after connectTables
     * and before database.close().
     */
    static  boolean checkIsHasRecord() {

        Cursor c = database.rawQuery("Select * from "+TABLE, null);

        boolean isnotemptyrecord = c.moveToFirst();// nếu không có dòng nào nó sẽ false

        c.close();
// luôn luôn sau khi dùng cursor thì đóng lại
        return  isnotemptyrecord ;
    }

    public static void save(Context context, String save) {
        connectTables(context);


        String query = new String();

        // The UPDATE has no WHERE and rewrites every row; INSERT runs only on an empty table.
        if (checkIsHasRecord()) {
//        update savemodel set data = ''
            String data = formatInputSQL(save);
            query = "Update " + TABLE + " Set data" + " = '" + data + "'";
        }
        else {
            save = formatInputSQL(save);
    //insert into savemodel values('')


        query = "Insert into "+TABLE + " Values ('"+save+"')";

    }
        database.execSQL(query);
        database.close() ;
    }

    public static void deleteSaveModel(Context context) {
        connectTables(context);


        String query = new String();

//         delete from savemodel
        query = "Delete from " + TABLE ;

        database.execSQL(query);

        database.close() ;
    }
    public static String formatInputSQL(String input) {
// nếu mà trong input có dấu nháy đơn thì sẽ báo lỗi
        if (input.contains("'") == false) {
            return input;
        }

        //input gửi vào chứa ', nhân đôi từng dấu nháy đơn
        String ketqua = new String();
        for (char c : input.toCharArray()) {
// to char array là get từng kí tự từ string sang
            if (c == '\'')
                ketqua += "'";

            ketqua += c;
        }

        return ketqua;
    }
}
