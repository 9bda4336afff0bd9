/*
 * Keeps news items in a local SQLite database with two tables of identical layout, one for fetched
 * news and one for favorites. Constructing the helper opens the database and creates both tables
 * if the news table is absent. A save looks up a row by newsid. It then either inserts the item
 * with nulls turned into empty strings, or merges the incoming non-null fields over the stored
 * ones and writes them back. Methods without a database parameter open their own handle and close
 * it on the normal path. tabbleIsExist, delFavoriteById and clearData close the handle they are
 * given.
 */
package com.solvario.chinesehln.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;

public class HLNDao extends SQLiteOpenHelper {
	private static final String TAG = "HLNDao";

	/**
	 * Opening the database here lets SQLiteOpenHelper run onCreate or onUpgrade if the stored
	 * version differs, and then the news table is checked directly.
	 */
	public HLNDao(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		issureTables(this.getReadableDatabase());
	}

	public HLNDao(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public HLNDao(Context context, String name) {
		// Uses the fixed VERSION below and no cursor factory.
		this(context, name, VERSION);
	}

	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
	 * which discards the news table.
	 */
	private static final int VERSION = 2012120301;

	/**
	 * Both tables get the same column layout in createTables.
	 */
	private static final String TB_NEWS = "news";
	private static final String TB_FAVORITES = "favorites";

	/**
	 * Inserts or merges one news item keyed by newsid. Example: a stored row with title "A" and
	 * teaser "t", saved again with title "B" and a null teaser, ends up with title "B" and teaser
	 * "t", because only non-null incoming fields overwrite.
	 */
	public void saveNews(NewsEntity ety) {
		try {

			// The lookup runs before getWritableDatabase because it closes the helper's shared
			// handle; taking the handle first would leave it closed for the write.
			NewsEntity oldEty = getNewsById(ety.getNewsID());
			SQLiteDatabase db = this.getWritableDatabase();
			// Null means no row has this newsid or the lookup failed and logged its exception;
			// either way a new row is inserted.
			if (oldEty == null) {
				addNews(db, ety);
			} else {
				// getNewsById does not read nlike, so the merged entity carries nlike only when
				// the incoming item supplies it.
				if (ety.getNewsID() != null) {
					oldEty.setNewsID(ety.getNewsID());
				}
				if (ety.getNewsTitle() != null) {
					oldEty.setNewsTitle(ety.getNewsTitle());
				}
				if (ety.getIconURL() != null) {
					oldEty.setIconURL(ety.getIconURL());
				}
				if (ety.getTeaser() != null) {
					oldEty.setTeaser(ety.getTeaser());
				}
				if (ety.getHtmlURL2() != null) {
					oldEty.setHtmlURL2(ety.getHtmlURL2());
				}
				if (ety.getOriginalUrl() != null) {
					oldEty.setOriginalUrl(ety.getOriginalUrl());
				}
				if (ety.getLike() != null) {
					oldEty.setLike(ety.getLike());
				}
				if (ety.getNLike() != null) {
					oldEty.setNLike(ety.getNLike());
				}
				if (ety.getCommentCount() != null) {
					oldEty.setCommentCount(ety.getCommentCount());
				}
				if (ety.getNextId() != null) {
					oldEty.setNextId(ety.getNextId());
				}
				if (ety.getPrevId() != null) {
					oldEty.setPrevId(ety.getPrevId());
				}
				if (ety.getVideoURL() != null) {
					oldEty.setVideoURL(ety.getVideoURL());
				}
				if (ety.getAuthor() != null) {
					oldEty.setAuthor(ety.getAuthor());
				}
				// updateNews does not write the type column, so a row keeps the type it was first
				// inserted with.
				updateNews(db, TB_NEWS, oldEty);
			}
			// Skipped when an exception is thrown; the exception is only logged and the caller is
			// not told.
			db.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Same lookup, merge and write as saveNews, using getFavoriteById, addFavorite and updateNews
	 * on the favorites table.
	 */
	public void saveFavorites(NewsEntity ety) {
		try {

			NewsEntity oldEty = getFavoriteById(ety.getNewsID());
			SQLiteDatabase db = this.getWritableDatabase();
			if (oldEty == null) {
				addFavorite(db, ety);
			} else {
				if (ety.getNewsID() != null) {
					oldEty.setNewsID(ety.getNewsID());
				}
				if (ety.getNewsTitle() != null) {
					oldEty.setNewsTitle(ety.getNewsTitle());
				}
				if (ety.getIconURL() != null) {
					oldEty.setIconURL(ety.getIconURL());
				}
				if (ety.getTeaser() != null) {
					oldEty.setTeaser(ety.getTeaser());
				}
				if (ety.getHtmlURL2() != null) {
					oldEty.setHtmlURL2(ety.getHtmlURL2());
				}
				if (ety.getOriginalUrl() != null) {
					oldEty.setOriginalUrl(ety.getOriginalUrl());
				}
				if (ety.getLike() != null) {
					oldEty.setLike(ety.getLike());
				}
				if (ety.getNLike() != null) {
					oldEty.setNLike(ety.getNLike());
				}
				if (ety.getCommentCount() != null) {
					oldEty.setCommentCount(ety.getCommentCount());
				}
				if (ety.getNextId() != null) {
					oldEty.setNextId(ety.getNextId());
				}
				if (ety.getPrevId() != null) {
					oldEty.setPrevId(ety.getPrevId());
				}
				if (ety.getVideoURL() != null) {
					oldEty.setVideoURL(ety.getVideoURL());
				}
				if (ety.getAuthor() != null) {
					oldEty.setAuthor(ety.getAuthor());
				}
				// Unlike saveNews, the lookup, insert and update here all target the favorites
				// table only.
				updateNews(db, TB_FAVORITES, oldEty);
			}
			db.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the update from non-null fields only, so null fields leave their columns unchanged.
	 * It applies to every row of the given table whose newsid matches; when none matches nothing
	 * is written and no error is raised.
	 */
	private void updateNews(SQLiteDatabase db, String table, NewsEntity ety) {
		try {
			ContentValues values = new ContentValues();
			if (ety.getNewsID() != null) {
				values.put("newsid", ety.getNewsID());
			}
			if (ety.getVideoURL() != null) {
				values.put("video_url", ety.getVideoURL());
			}
			if (ety.getNewsTitle() != null) {
				values.put("newstitle", ety.getNewsTitle());
			}
			if (ety.getIconURL() != null) {
				values.put("icon_url", ety.getIconURL());
			}
			if (ety.getTeaser() != null) {
				values.put("teaser", ety.getTeaser());
			}
			if (ety.getHtmlURL2() != null) {
				values.put("html_url", ety.getHtmlURL2());
			}
			if (ety.getOriginalUrl() != null) {
				values.put("original_url", ety.getOriginalUrl());
			}
			if (ety.getLike() != null) {
				values.put("like", ety.getLike());
			}
			if (ety.getNLike() != null) {
				values.put("nlike", ety.getNLike());
			}
			if (ety.getCommentCount() != null) {
				values.put("commentcount", ety.getCommentCount());
			}
			if (ety.getNextId() != null) {
				values.put("next_id", ety.getNextId());
			}
			if (ety.getPrevId() != null) {
				values.put("prev_id", ety.getPrevId());
			}
			if (ety.getAuthor() != null) {
				values.put("author", ety.getAuthor());
			}
			db.update(table, values, "newsid=?",
					new String[] { ety.getNewsID() });

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Creates both tables when the news table is missing; any failure is swallowed.
	 */
	void issureTables(SQLiteDatabase db) {
		try {
			// tabbleIsExist closes db before returning, hence the fresh writable handle on the
			// next line.
			if (!tabbleIsExist(db, TB_NEWS)) {
				this.createTables(this.getWritableDatabase());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both statements use "if not exists", so calling this again leaves existing tables and rows
	 * in place.
	 */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TB_NEWS
				+ "(" + "id integer primary key," + "newsid varchar,"
				+ "newstitle varchar," + "icon_url varchar," + "teaser varchar,"
				+ "html_url varchar," + "video_url varchar,"
				+ "original_url varchar," + "like varchar," + "nlike varchar,"
				+ "commentcount varchar," + "next_id varchar,"
				+ "prev_id varchar," + "author varchar," + "type varchar,"
				+ "lastupdate varchar" + ")");
		
		db.execSQL("create table if not exists " + TB_FAVORITES
				+ "(" + "id integer primary key," + "newsid varchar,"
				+ "newstitle varchar," + "icon_url varchar," + "teaser varchar,"
				+ "html_url varchar," + "video_url varchar,"
				+ "original_url varchar," + "like varchar," + "nlike varchar,"
				+ "commentcount varchar," + "next_id varchar,"
				+ "prev_id varchar," + "author varchar," + "type varchar,"
				+ "lastupdate varchar" + ")");
	}

	/**
	 * Drops only the news table and ignores failure, for example when it does not exist.
	 */
	public void dropTables(SQLiteDatabase db) {
		try {
			db.execSQL("drop table " + TB_NEWS);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createTables(db);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the news table and then recreates whatever is missing, so favorites survive an upgrade
	 * while cached news is discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			dropTables(db);
			onCreate(db);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the favorite with this newsid, or null when none matches or the query throws. If
	 * several rows share the newsid, each pass overwrites ety and the last row read wins. A null
	 * newsID is bound through String.valueOf as the text "null". nlike is not selected, so it
	 * stays unset.
	 */
	public NewsEntity getFavoriteById(String newsID) {
		NewsEntity ety = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db
					.query(TB_FAVORITES,
							new String[] { "newsid", "type", "video_url",
									"newstitle", "icon_url", "teaser",
									"html_url", "prev_id", "next_id", "like",
									"commentcount", "author", "original_url" },
							"newsid=?", new String[] { String.valueOf(newsID) },
							null, null, null);
			// moveToNext is false on an empty cursor, leaving ety null.
			while (c.moveToNext() && c != null) {
				ety = new NewsEntity();
				ety.setHtmlURL2(c.getString(c.getColumnIndex("html_url")));
				ety.setType(c.getString(c.getColumnIndex("type")));
				ety.setVideoURL(c.getString(c.getColumnIndex("video_url")));
				ety.setNewsID(c.getString(c.getColumnIndex("newsid")));
				ety.setPrevId(c.getString(c.getColumnIndex("prev_id")));
				ety.setNextId(c.getString(c.getColumnIndex("next_id")));
				ety.setIconURL(c.getString(c.getColumnIndex("icon_url")));
				ety.setNewsTitle(c.getString(c.getColumnIndex("newstitle")));
				ety.setTeaser(c.getString(c.getColumnIndex("teaser")));
				ety.setLike(c.getString(c.getColumnIndex("like")));
				ety.setCommentCount(c.getString(c.getColumnIndex("commentcount")));
				ety.setAuthor(c.getString(c.getColumnIndex("author")));
				ety.setOriginalUrl(c.getString(c.getColumnIndex("original_url")));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ety;
	}
	
	/**
	 * Same lookup as getFavoriteById on the news table; saveNews relies on its null result to
	 * choose insert over update.
	 */
	public NewsEntity getNewsById(String newsID) {
		NewsEntity ety = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db
					.query(TB_NEWS,
							new String[] { "newsid", "type", "video_url",
									"newstitle", "icon_url", "teaser",
									"html_url", "prev_id", "next_id", "like",
									"commentcount", "author", "original_url" },
							"newsid=?", new String[] { String.valueOf(newsID) },
							null, null, null);
			while (c.moveToNext() && c != null) {
				ety = new NewsEntity();
				ety.setHtmlURL2(c.getString(c.getColumnIndex("html_url")));
				ety.setType(c.getString(c.getColumnIndex("type")));
				ety.setVideoURL(c.getString(c.getColumnIndex("video_url")));
				ety.setNewsID(c.getString(c.getColumnIndex("newsid")));
				ety.setPrevId(c.getString(c.getColumnIndex("prev_id")));
				ety.setNextId(c.getString(c.getColumnIndex("next_id")));
				ety.setIconURL(c.getString(c.getColumnIndex("icon_url")));
				ety.setNewsTitle(c.getString(c.getColumnIndex("newstitle")));
				ety.setTeaser(c.getString(c.getColumnIndex("teaser")));
				ety.setLike(c.getString(c.getColumnIndex("like")));
				ety.setCommentCount(c.getString(c.getColumnIndex("commentcount")));
				ety.setAuthor(c.getString(c.getColumnIndex("author")));
				ety.setOriginalUrl(c.getString(c.getColumnIndex("original_url")));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ety;
	}

	/**
	 * Deletes every news row whose type equals newsType; favorites are untouched. Failures are
	 * ignored, and the finally block closes the handle if one was obtained.
	 */
	public void delNewsByType(int newsType) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL("delete from " + TB_NEWS + " where type="
					+ newsType);
			db.close();
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Removes the favorite with this newsid through a bound argument and closes the caller's
	 * handle, so the caller must not use db afterwards.
	 */
	public void delFavoriteById(SQLiteDatabase db, String newsID) {
		try {
			db.execSQL("delete from " + TB_FAVORITES + " where newsid=?",
					new Object[] { String.valueOf(newsID) });
			db.close();
		} catch (Exception ex) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Lists the news rows of one type, reading only newsid, title, icon, teaser, HTML and video
	 * URLs, author and type; other fields stay unset. Returns an empty group when nothing matches.
	 * Query errors are printed and the rows read so far are returned.
	 */
	public GroupEntity<NewsEntity> getNewsByType(int newsType) {
		SQLiteDatabase db = null;
		GroupEntity<NewsEntity> gp = null;
		try {
			gp = new GroupEntity<NewsEntity>();

			db = this.getWritableDatabase();
			// The type is compared against the quoted text of newsType, matching the text values
			// addNews stores from getType.
			Cursor c = db
					.query(TB_NEWS,
							new String[] { "newsid", "newstitle", "icon_url",
									"teaser", "html_url", "video_url", "author",
									"type" }, "type=\'" + newsType + "\'",
							null, null, null, null);
			while (c.moveToNext() && c != null) {
				NewsEntity ety = new NewsEntity();
				ety.setHtmlURL2(c.getString(c.getColumnIndex("html_url")));
				ety.setNewsID(c.getString(c.getColumnIndex("newsid")));
				ety.setNewsTitle(c.getString(c.getColumnIndex("newstitle")));
				ety.setTeaser(c.getString(c.getColumnIndex("teaser")));
				ety.setIconURL(c.getString(c.getColumnIndex("icon_url")));
				ety.setVideoURL(c.getString(c.getColumnIndex("video_url")));
				ety.setAuthor(c.getString(c.getColumnIndex("author")));
				ety.setType(c.getString(c.getColumnIndex("type")));
				gp.add(ety);
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db!=null && db.isOpen()){
				db.close();
			}
		}
		return gp;
	}

	/**
	 * Lists every favorite with the same reduced column set as getNewsByType; the group is created
	 * before the try, so the result is never null, only possibly empty.
	 */
	public GroupEntity<NewsEntity> getFavorites() {
		SQLiteDatabase db = null;
		GroupEntity<NewsEntity> gp = new GroupEntity<NewsEntity>();
		try {
			// A readable handle suffices since this only queries.
			db = this.getReadableDatabase();
			Cursor c = db.query(TB_FAVORITES, new String[] { "newsid",
					"newstitle", "icon_url", "teaser", "html_url", "video_url",
					"author", "type" }, null, null, null, null, null);
			while (c.moveToNext() && c != null) {
				NewsEntity ety = new NewsEntity();
				ety.setHtmlURL2(c.getString(c.getColumnIndex("html_url")));
				ety.setNewsID(c.getString(c.getColumnIndex("newsid")));
				ety.setNewsTitle(c.getString(c.getColumnIndex("newstitle")));
				ety.setTeaser(c.getString(c.getColumnIndex("teaser")));
				ety.setIconURL(c.getString(c.getColumnIndex("icon_url")));
				ety.setVideoURL(c.getString(c.getColumnIndex("video_url")));
				ety.setAuthor(c.getString(c.getColumnIndex("author")));
				ety.setType(c.getString(c.getColumnIndex("type")));
				gp.add(ety);
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db!=null && db.isOpen()){
				db.close();
			}
		}
		return gp;
	}

	/**
	 * Inserts without checking for an existing newsid; saveFavorites does that check first. Null
	 * fields become empty strings, and db stays open for the caller.
	 */
	public void addFavorite(SQLiteDatabase db, NewsEntity ety) {
		try {
			ContentValues values = new ContentValues();
			values.put("newsid", ety.getNewsID() != null ? ety.getNewsID()
					: "");
			values.put("newstitle", ety.getNewsTitle() != null ? ety
					.getNewsTitle() : "");
			values.put("icon_url", ety.getIconURL() != null ? ety.getIconURL()
					: "");
			values.put("teaser", ety.getTeaser() != null ? ety.getTeaser() : "");
			values.put("html_url", ety.getHtmlURL2() != null ? ety.getHtmlURL2()
					: "");
			values.put("original_url", ety.getOriginalUrl() != null ? ety
					.getOriginalUrl() : "");
			values.put("like", ety.getLike() != null ? ety.getLike() : "");
			values.put("nlike", ety.getNLike() != null ? ety.getNLike() : "");
			values.put("commentcount", ety.getCommentCount() != null ? ety
					.getCommentCount() : "");
			values.put("next_id",
					ety.getNextId() != null ? ety.getNextId() : "");
			values.put("prev_id",
					ety.getPrevId() != null ? ety.getPrevId() : "");
			values.put("video_url",
					ety.getVideoURL() != null ? ety.getVideoURL() : "");
			values.put("author", ety.getAuthor() != null ? ety.getAuthor()
					: "");
			values.put("type", ety.getType() != null ? ety.getType() : "");
			// Both the insert's return value and any exception are ignored, so the caller cannot
			// tell whether the row was written.
			db.insert(TB_FAVORITES, null, values);
		} catch (Exception e) {
		}
	}

	/**
	 * Same column mapping as addFavorite, written to the news table; saveNews calls it only after
	 * finding no row with this newsid.
	 */
	private void addNews(SQLiteDatabase db, NewsEntity ety) {
		try {
			ContentValues values = new ContentValues();
			values.put("newsid", ety.getNewsID() != null ? ety.getNewsID()
					: "");
			values.put("newstitle", ety.getNewsTitle() != null ? ety
					.getNewsTitle() : "");
			values.put("icon_url", ety.getIconURL() != null ? ety.getIconURL()
					: "");
			values.put("teaser", ety.getTeaser() != null ? ety.getTeaser() : "");
			values.put("html_url", ety.getHtmlURL2() != null ? ety.getHtmlURL2()
					: "");
			values.put("original_url", ety.getOriginalUrl() != null ? ety
					.getOriginalUrl() : "");
			values.put("like", ety.getLike() != null ? ety.getLike() : "");
			values.put("nlike", ety.getNLike() != null ? ety.getNLike() : "");
			values.put("commentcount", ety.getCommentCount() != null ? ety
					.getCommentCount() : "");
			values.put("next_id",
					ety.getNextId() != null ? ety.getNextId() : "");
			values.put("prev_id",
					ety.getPrevId() != null ? ety.getPrevId() : "");
			values.put("video_url",
					ety.getVideoURL() != null ? ety.getVideoURL() : "");
			values.put("author", ety.getAuthor() != null ? ety.getAuthor()
					: "");
			values.put("type", ety.getType() != null ? ety.getType() : "");
			db.insert(TB_NEWS, null, values);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the news table and closes the caller's handle while keeping favorites. The news table
	 * comes back only when issureTables or createTables runs again, as on the next construction of
	 * this helper.
	 */
	public void clearData(SQLiteDatabase db) {
		try {
			db.execSQL("drop table if exists " + TB_NEWS + ";");
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reports whether sqlite_master lists a table with the given name after trimming. Example: "
	 * news " is checked as "news" and gives true once that table exists. A closed handle yields
	 * false without a query.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			db.close();
			return false;

		}
		try {
			if (db.isOpen()) {
				Cursor cursor = null;
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
				cursor = db.rawQuery(sql, new String[] { tableName.trim() });
				// count(*) always returns one row; a value above zero means the table exists.
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// The handle is closed on every path, as it is in the null-name return above, so
			// callers must reopen before further use.
			db.close();
		}
		return result;
	}
}
