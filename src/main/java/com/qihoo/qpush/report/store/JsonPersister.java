/*
 * Keeps one JSON object in memory and mirrors it to a file in the app cache directory, named after
 * the app key. The constructor loads it once. Each put rewrites the whole object, and reads come
 * from memory unless debugMode is on, in which case contains reloads the file first and every
 * logged error is rethrown. Until an app context and key exist, getFilePath yields null and loads
 * and saves are skipped.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.FileUtil2;
import com.qihoo.qpush.report.storage.GlobalConfig2;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class JsonPersister {
   /**
    * Built when the class loads, so the file is read once at that point; if no path is available
    * yet, data starts empty and, with debugMode off, is not reloaded later.
    */
   private static JsonPersister instance = new JsonPersister();
   protected JSONObject data;
   protected File file;
   protected String cachePath;
   protected static boolean debugMode = false;

   private JsonPersister() {
      this.loadOnStart();
      if (this.data == null) {
         this.data = new JSONObject();
      }

   }

   public static JsonPersister getInstance() {
      return instance;
   }

   private RandomAccessFile openFile() {
      String path = this.getFilePath();
      if (path == null) {
         return null;
      } else {
         try {
            if (this.file == null) {
               this.file = new File(path);
            }

            this.file.getParentFile().mkdirs();
            // Mode rws writes content and metadata synchronously; parent directories are created
            // first so the open does not fail on a missing directory.
            return new RandomAccessFile(this.file, "rws");
         } catch (Throwable e) {
            this.logError(e);
            return null;
         }
      }
   }

   protected String getFilePath() {
      if (this.cachePath != null) {
         return this.cachePath;
      } else {
         Context context = GlobalConfig2.getAppContextValue();
         String key = CommonUtil.getAppKey(context);
         if (context != null && key != null) {
            // The path is cached only once both context and key are non-null; before that null is
            // returned and the lookup is retried on the next call.
            this.cachePath = FileUtil2.getCacheDir(context) + "QHA_JSON_PERSISTER_" + key;
         }

         return this.cachePath;
      }
   }

   protected void loadOnStart() {
      this.load(debugMode);
   }

   protected void save() {
      if (this.data != null) {
         RandomAccessFile raf = this.openFile();
         if (raf != null) {
            try {
               // writeUTF writes, from offset 0, a two-byte length followed by the text, so
               // leftover bytes from a longer earlier write are ignored by readUTF; text over
               // 65535 encoded bytes throws before writing and is logged, leaving the old file.
               raf.writeUTF(this.data.toString());
            } catch (Throwable e) {
               this.logError(e);
            } finally {
               try {
                  raf.close();
               } catch (Throwable ignored) {
               }

            }

         }
      }
   }

   /**
    * With updateData true, an empty or unreadable file resets data to an empty object; with false
    * the in-memory data is kept. Content that fails to parse leaves data unchanged in both cases.
    */
   protected void load(boolean updateData) {
      RandomAccessFile raf = this.openFile();
      if (raf != null) {
         String content = null;

         try {
            // An empty file makes readUTF throw, which is logged and leaves content null.
            content = raf.readUTF();
         } catch (Throwable e) {
            this.logError(e);
         } finally {
            try {
               raf.close();
            } catch (Throwable ignored) {
            }

         }

         if (content != null && content.length() > 0) {
            try {
               this.data = new JSONObject(content);
            } catch (Throwable e) {
               this.logError(e);
            }
         } else if (updateData) {
            this.data = null;
         }

         if (this.data == null) {
            this.data = new JSONObject();
         }

      }
   }

   public Long getLong(String key) {
      if (!this.contains(key)) {
         return null;
      } else {
         try {
            // getLong also converts numeric strings; a value that cannot be converted is logged
            // and yields null, the same result as a missing key.
            return this.data.getLong(key);
         } catch (Throwable e) {
            this.logError(e);
            return null;
         }
      }
   }

   public String getString(String key) {
      if (!this.contains(key)) {
         return null;
      } else {
         try {
            return this.data.getString(key);
         } catch (Throwable e) {
            this.logError(e);
            return null;
         }
      }
   }

   protected boolean contains(String key) {
      if (debugMode) {
         this.loadOnStart();
      }

      return this.data != null && this.data.has(key);
   }

   public JsonPersister putString(String key, String value) {
      return this.put(key, (Object) value);
   }

   public JsonPersister putLong(String key, long value) {
      return this.put(key, Long.valueOf(value));
   }

   public JsonPersister put(String key, Object value) {
      if (this.data == null) {
         this.data = new JSONObject();
      }

      try {
         this.data.put(key, value);
         this.save();
      } catch (Throwable e) {
         this.logError(e);
      }

      return this;
   }

   protected void logError(Throwable ex) {
      CommonUtil.logError("QHA_JSON_PERSISTER", ex.toString());
      if (debugMode) {
         throw new RuntimeException(ex);
      }
   }
}
