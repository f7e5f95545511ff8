/*
 * Shows elapsed call seconds in a TextView. Each timer run posts to the view's UI thread, which
 * increments before formatting, so the first shown value is one second.
 */
package net.brivabex.fakecalllib;

import android.widget.TextView;

import java.util.TimerTask;

import net.brivabex.util.TimeFormat;

public class CallTimerTask extends TimerTask {
	int seconds;
	TextView display;
	
	public CallTimerTask(TextView display) {
		this.display = display;
		this.seconds = 0;
	}
	
	@Override
	public void run() {
		display.post(new Runnable(){
            @Override
            public void run(){
                display.setText(TimeFormat.format(++seconds));
            }
        });
	}
}
