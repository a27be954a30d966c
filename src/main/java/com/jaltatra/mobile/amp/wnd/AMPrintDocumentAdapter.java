/*
 * Turns a list of saved page images into a PDF for the Android print framework. The constructor
 * copies the image paths and the page count. onLayout opens a fresh PrintedPdfDocument for the
 * chosen attributes and reports the page count. onWrite draws each requested page by stretching
 * its image over the page, then streams the document to the print destination. mPdfDocument is
 * shared by both callbacks: each write closes and clears it, so a later write rebuilds it from the
 * attributes of the last layout, and onFinish decrements the shared print counter in
 * AmpFileManagement and deletes the image files.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 负责创建pdf并打印
 */

public class AMPrintDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Serves only to derive the default document name, so an empty name from the caller gives
     * DataWindow.pdf.
     */
    String jobNameString = "DataWindow";                             //pdf文档作业名
    String documentsNameString = jobNameString + ".pdf";             //pdf文档名  

    PrintedPdfDocument mPdfDocument = null;
    PrintAttributes mAttributes = null;               //attributes of the last layout
    Context context = null;
    /**
     * Page count reported in onLayout, where zero or less makes layout fail. onWrite stops at the
     * smaller of this and the number of paths, so 5 pages with 3 paths writes pages 0 to 2.
     */
    int iTotalPageCounts = 0;                         //拆分图片张数
    ArrayList<String> mBitmapFileList = new ArrayList<String>();//保存dw制作拆分时所在的路径
    /**
     * Collects each bitmap drawn while mAirPrint reports an unsuitable Android version, keeping
     * them referenced until onFinish clears the list.
     */
    ArrayList<Bitmap> bmArrayList = new ArrayList<Bitmap>();        //不适配版本创建pdf时需要的列表
    WindowActionProvider.AirPrint mAirPrint;

    /**
     * 接收 Pdf 制作的相关数据
     */
    public AMPrintDocumentAdapter(Context context, int iTotalPageCounts, ArrayList<String> filelist, String documentsName, WindowActionProvider.AirPrint airPrint) {
        this.iTotalPageCounts = iTotalPageCounts;
        this.mAirPrint = airPrint;
        this.context = context;
        if (!documentsName.isEmpty()) {
            documentsNameString = documentsName + ".pdf";
        }
        //得到保存图片的路径与个数
        for (String str : filelist) {
            mBitmapFileList.add(str);
        }
        System.out.println("pagesCounts: " + iTotalPageCounts + ",bitmap couts: " + filelist.size());

    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart()...");
        // print Adapter start
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {

        System.out.println("onLayout()...");
        // A layout may follow an earlier one with other attributes, so the previous document is
        // closed before one sized for newAttributes replaces it.
        if (mPdfDocument != null)
            mPdfDocument.close();
        mPdfDocument = new PrintedPdfDocument(context, newAttributes);
        mAttributes = newAttributes;
        //onLayoutCancelled()方法与onLayoutfinished()方法只应被该类调用一次，在onLayout()方法中，只有这两个方法可调用，否则系统会抛出异常。
        //若调用onLayoutCancelled()后，定要return ，否则会再次调用onLayoutFinished()
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            System.err.println("onLayout()--printed " + documentsNameString + " is cancleled!");
            return;
        }


        // Passing true as the changed flag tells the framework the content differs from any
        // earlier layout.
        if (iTotalPageCounts > 0) {
            //相关描述 Generates a new {@link PrintDocumentInfo} which in order to be used has to be specified to the corresponding write callback.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(documentsNameString)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(iTotalPageCounts).build();
            callback.onLayoutFinished(info, true);
            System.out.println("onLayout()-- Document name : " + documentsNameString + ", Page counts: " + iTotalPageCounts);
        } else {
            callback.onLayoutFailed("onLayout()-- Page count calculation failed");
            System.err.println("onLayout()--Page count calculation failed, page counts less than 0");
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        System.out.println("onWrite()....");
        ArrayList<String> bitmapPathList = new ArrayList<String>();
        Bitmap bmBitmap = null;
        String strError = null;
        if (mPdfDocument == null)   // a write after an earlier write, with no new layout in between
            mPdfDocument = new PrintedPdfDocument(context, mAttributes);
        try {
            boolean suitableAndroidVersion = mAirPrint.suitableAndroidVersion();
            // Pages are numbered by their index in mBitmapFileList, and that same index is checked
            // against the requested ranges and passed to startPage.
            for (int i = 0; i < iTotalPageCounts && i < mBitmapFileList.size(); i++) {
                if (IsValidPage(pages, i)) {
                    PdfDocument.Page lPage = mPdfDocument.startPage(i);
                    // Cancellation is checked only after the page has been started, so the page is
                    // finished before the document is closed. Nulling the field makes the next
                    // write rebuild the document.
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        mPdfDocument.finishPage(lPage);
                        mPdfDocument.close();
                        mPdfDocument = null;
                        return;
                    }
                    String strPathName = mBitmapFileList.get(i);
                    // An unreadable image does not stop the loop: the page is finished blank, the
                    // error is recorded, and the write fails after all pages are processed.
                    bmBitmap = mAirPrint.readBitmap(strPathName);

                    if (bmBitmap != null) {
                        // drawing pages of Pdf
                        drawPage(lPage, bmBitmap);
                        if (suitableAndroidVersion == false) {
                            bmArrayList.add(bmBitmap);
                        }
                    } else {
                        strError = "cannot read " + strPathName;
                    }
                    mPdfDocument.finishPage(lPage);
                }
            }
        } catch (IllegalArgumentException e) {
            strError = e.toString();
            Log.e("Print", "onWrite() : " + e.getMessage());
        } catch (Exception e) {
            strError = e.toString();
            Log.e("Print", "onWrite() : " + e.toString());
        }

        try {
            // an error on any page fails the whole write: no partial document is sent
            if (strError != null)
                throw new IOException(strError);
            FileOutputStream fileOutputStream = new FileOutputStream(destination.getFileDescriptor());
            mPdfDocument.writeTo(fileOutputStream);
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            Log.e("Print", "onWrite() : " + e.toString());
            return;
        } finally {
            mPdfDocument.close();
            mPdfDocument = null;
        }
        // Reached only when the document was written to the destination without error.
        callback.onWriteFinished(pages);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        System.out.println("onFinish()...");

        // The counter is shared by all print jobs. Whether or not it reaches zero, this adapter
        // deletes its own image files and empties both lists.
        AmpFileManagement.Instance().SubCountPrint();
        if (0 == AmpFileManagement.Instance().GetPrintCount()) {
            for (String strFileName : mBitmapFileList) {
                mAirPrint.deleteFile(strFileName);
                Log.i("bitmap", "delete File: " + strFileName);
            }
            mBitmapFileList.clear();
            mBitmapFileList.remove(null);
            bmArrayList.clear();
            bmArrayList.remove(null);
        } else {  //Delete corresponding bitmap files
            for (String strFileName : mBitmapFileList) {
                mAirPrint.deleteFile(strFileName);
                Log.i("bitmap", "delete File: " + strFileName);
            }
            mBitmapFileList.clear();
            mBitmapFileList.remove(null);
            bmArrayList.clear();
            bmArrayList.remove(null);
        }
    }

    /**
     * Checks whether a zero-based page index falls inside any requested range, ends inclusive.
     * PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE, so it accepts every index, and an empty
     * array accepts none. For example, ranges 0-1 and 4-4 accept 0, 1 and 4.
     */
    private boolean IsValidPage(PageRange[] pagesRange, int pageNumber) {
        if (pagesRange.length > 0) {
            for (int i = 0; i < pagesRange.length; i++) {
                if (pageNumber >= pagesRange[i].getStart() && pageNumber <= pagesRange[i].getEnd())
                    return true;
            }
        }
        return false;
    }

    /**
     * 根据pdf的尺寸，将bitmap缩放并绘制到pdf上面  Draw bitmap to the Pdf by caculating its size.
     */
    private void drawPage(PdfDocument.Page page, Bitmap bitmap) {
        // Fills the whole page green, then draws the full bitmap into the canvas's full rectangle,
        // so the image is stretched to the page size without keeping its aspect ratio. A drawing
        // error is printed and the page keeps whatever was drawn before it.
        try {
            Canvas pdfpage = page.getCanvas();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GREEN);

            Rect lBitmapRect = new Rect(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
            pdfpage.drawPaint(paint);
            pdfpage.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lBitmapRect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
