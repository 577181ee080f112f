/*
 * Writes chosen tables of an app database to an .xls workbook in exportPath. For each table, in
 * the order given, it makes a sheet named after the table, a header row of cursor column names and
 * one row per record. The database is opened read-only. The listener gets onStart, then
 * onCompleted with the file's absolute path or onError with the exception.
 */
package garrozo.inventoryphotos.libs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Exports tables of one of the app's databases to an .xls workbook (Apache POI HSSF): one sheet
 * per table named after it, a header row of column names and one row of text cells per record.
 */
public class SQLiteToExcel {
    public Context context;
    public String databaseName;
    public String exportPath;

    public SQLiteToExcel(Context context, String databaseName, String exportPath) {
        this.context = context;
        this.databaseName = databaseName;
        this.exportPath = exportPath;
    }

    public void exportSpecificTables(List<String> tables, String fileName, ExportListener listener) {
        listener.onStart();
        SQLiteDatabase db = null;
        try {
            // OPEN_READONLY: the export never writes to the database, and a missing database file
            // fails into onError.
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            HSSFWorkbook workbook = new HSSFWorkbook();
            for (String table : tables) {
                Sheet sheet = workbook.createSheet(table);
                // Selects all columns and rows in the table's default order; the cursor's columns
                // define the header.
                Cursor cursor = db.query(table, null, null, null, null, null, null);
                Row header = sheet.createRow(0);
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    header.createCell(c).setCellValue(cursor.getColumnName(c));
                }
                while (cursor.moveToNext()) {
                    // Data rows start at sheet row 1 because row 0 is the header: the cursor's
                    // first record (position 0) goes to row 1.
                    Row row = sheet.createRow(cursor.getPosition() + 1);
                    for (int c = 0; c < cursor.getColumnCount(); c++) {
                        // A null value leaves the cell empty.
                        if (!cursor.isNull(c)) {
                            // getString turns every value into text, so for example an integer 5
                            // is stored as the text cell "5", not as a number.
                            row.createCell(c).setCellValue(cursor.getString(c));
                        }
                    }
                }
                cursor.close();
            }
            // An existing file with this name is overwritten, because FileOutputStream truncates
            // it.
            File file = new File(exportPath, fileName);
            FileOutputStream out = new FileOutputStream(file);
            workbook.write(out);
            out.close();
            workbook.close();
            listener.onCompleted(file.getAbsolutePath());
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public interface ExportListener {
        default void onStart() {
        }

        default void onCompleted(String filePath) {
        }

        default void onError(Exception e) {
        }
    }
}
