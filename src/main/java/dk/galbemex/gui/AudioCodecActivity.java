package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.latimjong.tt5.R;

import dk.galbemex.AudioCodec;
import dk.galbemex.Channel;

/**
 * Edits a channel's codec (extra AudioCodec's class name, JSON) and returns it under the same
 * extra. The extra named after Channel gives the title.
 */
public class AudioCodecActivity extends AppCompatActivity {

    /** Spinner positions and the values they stand for. */
    public static final class ValueTable {
        public final int[] values;

        public ValueTable(int... values) {
            this.values = values;
        }

        public int getValue(int index, int fallback) {
            return index >= 0 && index < values.length ? values[index] : fallback;
        }

        public int getIndex(int value, int fallback) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) return i;
            }
            return fallback;
        }
    }

    /**
     * The codec's controls: bitrate (progress + 6 kbit/s), interval (progress + 20 msec) and
     * frame size, where 0 means as long as the interval.
     */
    public static final class CodecSettings {
        public final ValueTable frameSizeTable = new ValueTable(0, 10, 20, 40, 60, 80, 100, 120);
        public SeekBar bitrateBar, intervalBar;
        public Spinner frameSizeSpinner;

        public void read(AudioCodec codec) {
            codec.nBitrateKbps = bitrateBar.getProgress() + 6;
            codec.nIntervalMSec = intervalBar.getProgress() + 20;
            codec.nFrameMSec = frameSizeTable.getValue(frameSizeSpinner.getSelectedItemPosition(), 0);
        }
    }

    public final CodecSettings settings = new CodecSettings();
    public AudioCodec codec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_codec);
        Gson gson = new Gson();
        codec = gson.fromJson(getIntent().getStringExtra(AudioCodec.class.getName()), AudioCodec.class);
        if (codec == null) codec = new AudioCodec();
        Channel channel = gson.fromJson(getIntent().getStringExtra(Channel.class.getName()), Channel.class);
        if (channel != null && channel.szName != null) setTitle(channel.szName);

        settings.bitrateBar = findViewById(R.id.codec_bitrate);
        settings.intervalBar = findViewById(R.id.codec_interval);
        settings.frameSizeSpinner = findViewById(R.id.codec_framesize);
        String[] labels = new String[settings.frameSizeTable.values.length];
        for (int i = 0; i < labels.length; i++) {
            int value = settings.frameSizeTable.values[i];
            labels[i] = value == 0 ? getString(R.string.codec_frame_interval) : value + " msec";
        }
        settings.frameSizeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels));
        settings.frameSizeSpinner.setSelection(settings.frameSizeTable.getIndex(codec.nFrameMSec, 0));
        BitrateSeekListener bitrateListener = new BitrateSeekListener(findViewById(R.id.codec_bitrate_label));
        FrameSizeSeekListener intervalListener = new FrameSizeSeekListener(settings, findViewById(R.id.codec_interval_label), settings.frameSizeSpinner);
        settings.bitrateBar.setProgress(codec.nBitrateKbps - 6);
        settings.intervalBar.setProgress(codec.nIntervalMSec - 20);
        bitrateListener.onProgressChanged(settings.bitrateBar, settings.bitrateBar.getProgress(), false);
        intervalListener.onProgressChanged(settings.intervalBar, settings.intervalBar.getProgress(), false);
        settings.bitrateBar.setOnSeekBarChangeListener(bitrateListener);
        settings.intervalBar.setOnSeekBarChangeListener(intervalListener);

        findViewById(R.id.codec_save).setOnClickListener(view -> {
            settings.read(codec);
            setResult(RESULT_OK, new Intent().putExtra(AudioCodec.class.getName(), gson.toJson(codec)));
            finish();
        });
        findViewById(R.id.codec_cancel).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
