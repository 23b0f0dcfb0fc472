/*
 * Keeps the reading state of one edition, its last page and a PDF preload status, in a properties
 * file named settings.ini in that edition's folder under the download path. readSetting loads both
 * values from the file into the fields, and writeSetting saves the current field values back,
 * storing the status as its enum ordinal.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PDFSetting {
    private long 				_editionId = 0;
    private int 				_lastPage = 0;
    private PDF_PRELOAD_STATUS 	_pdfPreloadStatus = PDF_PRELOAD_STATUS.INCOMPLETE;
    private final String 		defaultPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/";
    private Context 			_context;

    /**
     * Saved by ordinal (COMPLETE 0, INCOMPLETE 1, EXCEPTION 2), so reordering or inserting
     * constants changes the meaning of files already written.
     */
    public enum PDF_PRELOAD_STATUS{
        COMPLETE,
        INCOMPLETE,
        EXCEPTION
    }


    public PDFSetting(Context context, long editionId){
        this._context = context;
        this._editionId = editionId;
    }

    //Getter & Setter
    public PDF_PRELOAD_STATUS getPdfPreloadStatus() {
        return _pdfPreloadStatus;
    }
    public void setPdfPreloadStatus(PDF_PRELOAD_STATUS pdfPreloadStatus) {
        this._pdfPreloadStatus = pdfPreloadStatus;
    }
    public int getLastPage() {
        return _lastPage;
    }
    public void setLastPage(int lastPage) {
        this._lastPage = lastPage;
    }

    //Functions
    public boolean readSetting() {
        InputStream inputStream = null;

        try{
            inputStream = new FileInputStream(new File(defaultPath + _editionId + "/" + "settings.ini"));

            Properties settings = new Properties();
            settings.load(inputStream);

            // A missing LASTPAGE key hands null to parseInt, which throws, so the method returns
            // false with both fields left unchanged.
            this.setLastPage(Integer.parseInt(settings.getProperty("LASTPAGE")));

            final PDF_PRELOAD_STATUS[] vals = PDF_PRELOAD_STATUS.values();
            // The saved ordinal indexes values(); a number outside 0 to 2 throws and returns
            // false, yet lastPage has already been updated above.
            this.setPdfPreloadStatus(vals[Integer.parseInt(settings.getProperty("PDFPRELOADSTATUS"))]);

            return true;
        }catch (Exception ex) {
            ex.printStackTrace();
            if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","read pdf setting. ",ex);}

            return false;
        }finally{
            // When the file could not be opened the stream is still null, and the exception from
            // closing it is ignored here.
            try{
                inputStream.close();
            }catch (Exception e) {
            }
        }
    }

    public void writeSetting()
    {
        OutputStream outputStream = null;
        try{
            // The edition folder is not created here; if it does not exist, opening fails and the
            // error is only logged in debug mode, so no file is written.
            outputStream = new FileOutputStream(new File(defaultPath + _editionId + "/" + "settings.ini"));
            Properties settings = new Properties();

            settings.setProperty("LASTPAGE", String.valueOf(this.getLastPage()));
            settings.setProperty("PDFPRELOADSTATUS", String.valueOf(this.getPdfPreloadStatus().ordinal()));

            settings.store(outputStream, "--- PLEASE DON'T MODIFY VALUE BELOW ---");
        }catch (Exception ex) {
            if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","write pdf setting. ",ex);}
        }finally{
            try{
                outputStream.close();
            }catch (Exception e) {
            }
        }
    }

    /**
     * Gives the same path that readSetting and writeSetting use, e.g. edition 42 yields
     * defaultPath + "42/settings.ini".
     */
    public String getSettingFullPath() {
        String result = "";
        try {
            result = defaultPath + _editionId + "/" + "settings.ini";
        } catch (Exception ex) {
            Logging.setLog(Logging.LOGTYPE.error,"","setting full path.",ex);
        }
        return result;
    }
}
