/*
 * A dialog for choosing pen width, alpha and colour, with a TextView as a live preview: its height
 * shows the width and its background shows the colour and alpha. The chosen values are held in
 * fields that the getters return, so a caller can read them after the dialog closes. showSelect
 * opens it with the current values. show() runs onCreate the first time, which inflates the
 * layout, sizes the window and wires the listeners in initview. The listeners then update the
 * fields and the preview as the user moves the seek bars or taps a colour button.
 */
package com.qualatec.twmeeting.room.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

public class PaintSizeSelect extends AlertDialog {
    TextView sizelayout;
    TextView numberview;
    private SeekBar seekbar;
    private SeekBar seekbar2;
    /**
     * The pen width, 1 or more, kept as seek bar progress plus one.
     */
    int currentVal;
    int currentColor;
    /**
     * Stored as progress plus one, so seek bar changes never give 0.
     */
    int currentAlpha;

    protected PaintSizeSelect(Context context) {
        super(context);

    }
    
    public int getCurrentAlpha(){
    	return currentAlpha;
    }
    public int getCurrentColor(){
    	return currentColor;
    }
    public int getCurrentSize(){
    	return currentVal;
    }

    public PaintSizeSelect(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here looks in the
     * inflated layout.
     */
    private void initview() {
        seekbar = (SeekBar)findViewById(R.id.seekbar);
        seekbar2 = (SeekBar)findViewById(R.id.seekbar2);
        sizelayout = (TextView) findViewById(R.id.sizelayout);
        numberview = (TextView) findViewById(R.id.numberview);
        Button acceptbtn = (Button)findViewById(R.id.acceptBtn);
        acceptbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // The Back key closes the dialog and is consumed, because the listener returns true.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                switch(keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        ret = true;
                        break;
                    default:
                        break;
                }

                return ret;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                numberview.setText("" + (progress+1));
                sizelayout.setHeight(progress + 1);
                currentVal = progress + 1;
            }
        });

        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	currentAlpha = progress + 1;
            	sizelayout.getBackground().setAlpha(currentAlpha);
            }
        });

        // Each colour button below stores its colour and repaints the preview background the same
        // way.
        ImageButton blackimg = (ImageButton) findViewById(R.id.blackimg);
        blackimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.BLACK;
                sizelayout.setBackgroundColor(currentColor);
            }
        });
        ImageButton whiteimg = (ImageButton) findViewById(R.id.whiteimg);
        whiteimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.WHITE;
                sizelayout.setBackgroundColor(currentColor);
                
            }
        });
        ImageButton redimg = (ImageButton) findViewById(R.id.redimg);
        redimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.RED;
                sizelayout.setBackgroundColor(currentColor);
                
            }
        });
        ImageButton yellowimg = (ImageButton) findViewById(R.id.yellowimg);
        yellowimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.YELLOW;
                sizelayout.setBackgroundColor(currentColor);
                
            }
        });
        ImageButton blueimg = (ImageButton) findViewById(R.id.blueimg);
        blueimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.BLUE;
                sizelayout.setBackgroundColor(currentColor);
                
            }
        });
        ImageButton greenimg = (ImageButton) findViewById(R.id.greenimg);
        greenimg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                currentColor = Color.GREEN;
                sizelayout.setBackgroundColor(currentColor);
                
            }
        });

        // Touching outside the dialog cancels it, which also dismisses it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_paintsizeset);

        Window window=getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = (int) (display.getHeight() * 0.8f);
        p.width = (int) (display.getWidth() * 0.7f);
        window.setAttributes(p);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initview();
    }
    
    /**
     * show() must come first: onCreate runs on the first show, and without it sizelayout and the
     * seek bars would still be null. The fields are set directly because setProgress only notifies
     * the listener when the progress changes. When it does change, the listener stores the same
     * value again: val 5 becomes progress 4, and the listener stores 5.
     */
    public void showSelect(int val,int color,int alpha){
        show();
        currentVal = val;
        currentColor = color;
        currentAlpha = alpha;
        sizelayout.setHeight(currentVal);
        seekbar.setProgress(val - 1);
        seekbar2.setProgress(alpha - 1);
        sizelayout.setBackgroundColor(currentColor);
    }
    
}
