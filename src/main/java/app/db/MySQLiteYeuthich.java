package app.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.location.LocationModel;

import java.util.ArrayList;

/**
 * Favourites store. Every public method opens the database through connectTables and closes it
 * before returning, so the static database field is only live during one call.
 */
public class MySQLiteYeuthich {
    static  String DbYeuThich = "yeuthich2" ;
    static SQLiteDatabase database ;
    static  String TABLE_Yeuthich = "yeuthich";

    public static ArrayList<LocationModel> queryYeuThich(Context context) {
        ArrayList<LocationModel> list = new ArrayList<>() ;

        // rawQuery is a method for using sql
        connectTables(context);
        // Columns are read by position: 0 addr, 1 addcode, 2 lat, 3 lon, the order set by the
        // CREATE TABLE in connectTables.
        Cursor c = database.rawQuery("Select * from " + TABLE_Yeuthich, null);
        // Cursor className to query sql  and get data

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // duyệt get từng dòng trong bảng
                String address = c.getString(0) ;
                String addressCode = c.getString(1) ;
                String lat = c.getString(2) ;
                String lon = c.getString(3) ;

                LocationModel locationModel = new LocationModel() ;
                locationModel.address = address ;
                locationModel.addressCode = addressCode ;
                // Coordinates are stored as text, so a row whose lat or lon isn't numeric throws
                // NumberFormatException here.
                locationModel.lattitude = Double.parseDouble(lat) ;
                locationModel.longitude = Double.parseDouble(lon) ;

                // add element vào phần tử cuối cùng của mảng
                list.add(locationModel) ;
                c.moveToNext();//di chuyển xuống dòng kế tiếp
            }
        }
        c.close();// đóng query sql
        database.close() ;// đóng database
        return list ;
    }
    public static boolean KiemTraDathichTheoTieuDe(Activity a, String tieude)
    {
        boolean bIsExisted = false ;

        // rawQuery is a method for using sql
        connectTables(a);

        String tieudeSQL = formatInputSQL(tieude);
        // Exact match on addr after quote doubling; any matching row counts, duplicates included.
        Cursor c = database.rawQuery("Select * from " + TABLE_Yeuthich+" Where addr" + " = '" + tieudeSQL +"'", null);

        if ( c.moveToFirst() == true )
            bIsExisted = true ;

        // stop query
        c.close();// đóng query sql
        database.close() ;// đóng database
        return  bIsExisted ;
    }
    static void connectTables(Context context) {
        // Runs on every call; IF NOT EXISTS makes the create a no-op once the table is there.
        database = context.openOrCreateDatabase(DbYeuThich, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String queryCreateDB = new String();
        queryCreateDB = "CREATE TABLE IF NOT EXISTS `"
                + TABLE_Yeuthich
                + "` (addr NVARCHAR(500), addcode NVARCHAR(500),lat NVARCHAR(200),lon NVARCHAR (200) )";

        database.execSQL(queryCreateDB);


    }

    public static void insertYeuthich(Context context, LocationModel newlocation) {
        connectTables(context);

        String query = new String();

        String tieude = "";
        String addresscode = "" ;
        tieude = formatInputSQL(newlocation.address);
        addresscode = formatInputSQL(newlocation.addressCode) ;
        // For example, 10.5 becomes "10.5"; numbers hold no quote, so formatInputSQL leaves them
        // unchanged.
        String lat = newlocation.lattitude+"" ;
        String lon = newlocation.longitude+"" ;
        lat = formatInputSQL(lat);
        lon = formatInputSQL(lon);
        //insert into yeuthich values('','','','')
        query = "Insert into " + TABLE_Yeuthich + " Values ('"
                + tieude +"','"
                + addresscode +"','"
                +lat  +"','"
                + lon +"'" +
                ")";
        database.execSQL(query) ;

        database.close() ;
    }

    public static void removeFromYeuthichTheoTieude(Context context, String tieude) {
        connectTables(context);

        String queryDelete = new String();

        String tieudeSQL = formatInputSQL(tieude);

        // Deletes every row with this addr, since the table has no unique constraint.
        queryDelete = "Delete from "+TABLE_Yeuthich + " Where addr"
                +" ='" + tieudeSQL+ "'";

        database.execSQL(queryDelete) ;

        database.close() ;
    }

    public static void XoaToanBo(Context context) {
        connectTables(context);


        String query = new String();

        query = "Delete from "+TABLE_Yeuthich ;

        database.execSQL(query);
        // hàm excute user for query update and insert

        database.close() ;
    }

    /**
     * Doubles each single quote so it stays literal inside a '...' SQL string, e.g. O'Hara becomes
     * O''Hara. Text without a quote is returned as is; null throws at contains.
     */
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
