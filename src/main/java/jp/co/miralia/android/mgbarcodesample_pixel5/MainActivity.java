/*
 * Collects barcode scans into an on-screen list and writes the latest code to a file. A scan
 * starts from the volume keys or the button handler, and both launch the ZXing scanner through
 * IntentIntegrator. The result comes back in onActivityResult, which appends a numbered,
 * timestamped row to data, rebinds the list and calls saveLog. The fields data and count are
 * shared by this scan path and by the swipe-to-reset on the title image, which clears both
 * together so that row numbering restarts at 1.
 */
package jp.co.miralia.android.mgbarcodesample_pixel5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private ImageView imageView;

    private ListView list;
    /**
     * Each map is one row, and its keys no, data and date match the adapter's from array; after
     * every change a new adapter is built over this same list.
     */
    private ArrayList<HashMap<String, String>> data;

    //カメラ・バーコードスキャン結果コード
    private static final int RESULT_BARCODE = IntentIntegrator.REQUEST_CODE;

    private int count;
    /**
     * Raw screen X of the last touch-down on the title image, read again on touch-up to measure
     * the swipe.
     */
    private int nX;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        imageView= findViewById( R.id.title );

        list = findViewById( R.id.listView );
        count= 0;
        data= new ArrayList <HashMap<String, String>> ();

        imageView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                // Returning true for ACTION_DOWN makes the view keep delivering the later
                // ACTION_UP; without it no swipe would ever be measured.
                if( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
                    nX= (int) motionEvent.getRawX();
                    return true;
                }
                else if( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
                    int nDistance = (int) motionEvent.getRawX() - nX;
                    // Only a rightward move counts: down at X 100 and up at X 180 gives 80 and
                    // resets, while a leftward swipe gives a negative distance and does nothing.
                    // The threshold is in raw pixels, not density-independent units.
                    if( nDistance > 50 ) { // 50pxを超えて右へ移動
                        data.clear();
                        count= 0;

                        SimpleAdapter adapter= new SimpleAdapter( MainActivity.this, data, R.layout.list_data,
                                new String[] { "no", "data", "date" },
                                new int[] { R.id.txtNo, R.id.txtData, R.id.txtDate });
                        list.setAdapter( adapter );
                        list.setSelection( count );

                        Toast.makeText( MainActivity.this, "データをリセットしました", Toast.LENGTH_LONG ).show();
                    }
                }

                return false;
            }
        });
    }

    //-------------------------------------------
    //バーコード読取の結果.
    //-------------------------------------------
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult(requestCode, resultCode, intent);
        if( requestCode == RESULT_BARCODE ) { //カメラ・スキャンした時の戻り値.
            IntentResult scanResult= IntentIntegrator.parseActivityResult( resultCode, intent );
            String strBarCode= scanResult.getContents();

            // getContents is null when the scanner returned no code; an empty string is skipped
            // below without any message.
            if( strBarCode == null ) {
                Toast.makeText( this, "認識できませんでした", Toast.LENGTH_LONG ).show();
            }
            else {
                if( !strBarCode.equals( "" ) ) {
                    // count always equals data.size(), so it serves as the row number, and less one
                    // as the last position.
                    count++;

                    Date date = new Date();
                    // Formats the time in the device's default locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
                    String strDate = sdf.format( date );

                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("no", ""+count);
                    item.put("data", strBarCode);
                    item.put("date", strDate);

                    data.add( item );

                    SimpleAdapter adapter= new SimpleAdapter(this
                            , data, R.layout.list_data, new String[] { "no", "data", "date" }, new int[] { R.id.txtNo, R.id.txtData, R.id.txtDate });
                    list.setAdapter( adapter );
                    // Scrolls to the new last row: on the third scan count is 3, the row shows 3,
                    // and position 2 is selected.
                    list.setSelection( count - 1 );

                    //------------------------------------------------------
                    // 結果のデータを保存する.
                    //------------------------------------------------------
                    saveLog( strBarCode );
                }
            }
        }
    }

    //--------------------------------------------
    //カメラボタンのトリガー入力の対応.
    //--------------------------------------------
    @Override
    public boolean dispatchKeyEvent( KeyEvent key ) {
        boolean bRet= false;
        // Only the key-down of either volume key is consumed and starts a scan; key-up events and
        // all other keys go on to the superclass.
        if( key.getAction() == KeyEvent.ACTION_DOWN ) {
            switch( key.getKeyCode() ) {
                case KeyEvent.KEYCODE_VOLUME_UP: // カメラ(-)ボタン.
                case KeyEvent.KEYCODE_VOLUME_DOWN: // カメラ(+)ボタン.
                    IntentIntegrator tmInt= new IntentIntegrator( this );
                    tmInt.initiateScan();

                    bRet= true;
                    break;
            }
        }

        return( bRet ? bRet: super.dispatchKeyEvent( key ) );
    }

    //--------------------------------------------
    //ビットマップボタン.
    //--------------------------------------------
    public void btnScan_onClick( View v ) {
        // Same launch as the volume keys; the result arrives in onActivityResult under
        // RESULT_BARCODE.
        IntentIntegrator tmInt= new IntentIntegrator( this );
        tmInt.initiateScan();
    }

    //---------------------------------------------------
    //結果のデータを保存する.
    //---------------------------------------------------
    private void saveLog( String s ) {
        try {
            File dir= getApplicationContext().getExternalFilesDir( Environment.DIRECTORY_DCIM );
            File file= new File( dir, "Barcodescan_Log.txt" );

            // FileWriter opens without append, so each call replaces the file, which then holds
            // only the latest code with no newline; try-with-resources closes the writer even if
            // write throws.
            try( FileWriter writer= new FileWriter( file ) ) {
                writer.write( s );
            }
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }
}
