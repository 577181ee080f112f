/*
 * Copies rows from an .xls workbook into an existing app database inside one transaction, so
 * either every sheet's rows are kept or none are. Each sheet is first matched by name against
 * sqlite_master and skipped when no such table exists. The sheet's first row supplies the column
 * names, and each later row becomes one insert. The listener hears onStart first, then onCompleted
 * with the database name or onError with the exception.
 */
package garrozo.inventoryphotos.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;

/**
 * Imports an .xls workbook (Apache POI HSSF) into one of the app's databases: each sheet named
 * after an existing table adds its rows to that table, by the column names of its first row.
 * The "_id" column is skipped, so imported rows get new ids.
 */
public class ExcelToSQLite {
    public Context context;
    public String databaseName;

    public ExcelToSQLite(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public void importFromFile(File file, ImportListener listener) {
        listener.onStart();
        SQLiteDatabase db = null;
        try {
            // Opened read-write without the create flag, so the database file must already exist;
            // if it does not, the failure goes to onError.
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            FileInputStream in = new FileInputStream(file);
            HSSFWorkbook workbook = new HSSFWorkbook(in);
            in.close();
            DataFormatter formatter = new DataFormatter();
            // Every insert of every sheet runs in this one transaction, and endTransaction in the
            // finally block rolls all of them back unless setTransactionSuccessful was reached.
            db.beginTransaction();
            try {
                for (Sheet sheet : workbook) {
                    Cursor table = db.query("sqlite_master", new String[]{"name"}, "type = ? AND name = ?",
                            new String[]{"table", sheet.getSheetName()}, null, null, null);
                    // A sheet whose name matches no table is skipped without error, for example a
                    // notes sheet beside the data sheets.
                    boolean exists = table.getCount() > 0;
                    table.close();
                    if (!exists) {
                        continue;
                    }
                    Row header = sheet.getRow(0);
                    for (Row row : sheet) {
                        if (row.getRowNum() == 0) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        // getLastCellNum is one past the last header cell, so c covers every
                        // header column, and data cells beyond it are ignored.
                        for (int c = 0; c < header.getLastCellNum(); c++) {
                            String column = formatter.formatCellValue(header.getCell(c));
                            if (!column.equals("_id")) {
                                Cell cell = row.getCell(c); // number cells keep all their digits
                                // For example, 100.0 becomes "100" (toPlainString avoids "1E+2"),
                                // and 12.50 becomes "12.5". Date-formatted numbers and all other
                                // cell types use the formatter's display text.
                                values.put(column, cell != null && cell.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)
                                        ? BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString()
                                        : formatter.formatCellValue(cell));
                            }
                        }
                        // insertOrThrow turns a rejected row into an exception, which ends the
                        // import, rolls back the transaction and reaches onError.
                        db.insertOrThrow(sheet.getSheetName(), null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            workbook.close();
            listener.onCompleted(databaseName);
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            if (db != null) {
                // Closed on both success and failure; the database is the only resource closed in
                // this finally block.
                db.close();
            }
        }
    }

    public interface ImportListener {
        default void onStart() {
        }

        default void onCompleted(String dbName) {
        }

        default void onError(Exception e) {
        }
    }
}
