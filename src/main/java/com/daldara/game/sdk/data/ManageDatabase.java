/*
 * Creates and upgrades the SQLite database holding the login_history table, with the file kept
 * under the app's private files directory. The constructor resolves that path first and creates
 * any missing directories so the helper can open the file there.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldara.game.common.util.BaiYunSDKUtil;

import java.io.File;

/**
 * @类描述：  SQLiteOpenHelper专门提供数据库创建和升级的帮助类。如果要使用这个类，必须继承SQLiteOpenHelper并重写
 *        onCreate(SQLiteDatabase)和onUpgrade(SQLiteDatabase, int, int)
 */
public class ManageDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "br_hhyxgame_sdk.db";
	public static final String DB_PATH = "db";
	/**
	 * Raising this number makes onUpgrade run on existing installs.
	 */
	public static final int VERSION = 1;
	
	public ManageDatabase(Context context) {
		super(context, getMyDatabaseName(context), null, VERSION);
	}
     
	/**
	 * /data/data/包名/files/SDK目录/db/
	 */
	private static String getMyDatabaseName(Context context){
		String path =  context.getFilesDir().getPath() + File.separator + BaiYunSDKUtil.FileDirName + File.separator + DB_PATH + File.separator;
		File dirFile = new File(path);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		// The path ends with a separator, so the result is files/<FileDirName>/db/br_jy_sdk.db.
		return path + "br_jy_sdk.db";
	}
     
    /**
     * 创建数据表
    **/ 
	@Override
	public void onCreate(SQLiteDatabase db) {

		// IF NOT EXISTS lets the statement run without error when the table is already present.
		// last_login_time is stored as text of up to 13 characters.
		db.execSQL("CREATE TABLE IF NOT EXISTS login_history "
				 	+"(id integer primary key autoincrement," //登录记录ID
			 		+"uid varchar(32)," //用户ID
					+"account varchar(20)," //	账号
					+"password varchar(32)," //密码
			 		+"p2 varchar(32),"
					+"game_name varchar(60)," //上次登录的游戏名称
					+"last_login_time varchar(13)" //上次登录的时间
					+")");
	}
     
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table, so stored login history is lost before onCreate
		// recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS login_history");
		onCreate(db);
	}
     
}
