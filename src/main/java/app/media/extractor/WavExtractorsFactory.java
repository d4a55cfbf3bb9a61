/*
 * Implements ExtractorsFactory for WAV only. createExtractors() returns whatever
 * WavExtractor.tPfB() gives. The other interface methods, including the Uri-and-headers overload,
 * each pass this factory and their arguments to a static method on BIVp_2 and return its result.
 */
package app.media.extractor;

import android.net.Uri;

import io.bidmachine.media3.extractor.BIVp_2;
import io.bidmachine.media3.extractor.Extractor;
import io.bidmachine.media3.extractor.ExtractorsFactory;
import io.bidmachine.media3.extractor.text.SubtitleParser;
import io.bidmachine.media3.extractor.wav.WavExtractor;

import java.util.Map;

public final class WavExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        return WavExtractor.tPfB();
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        return BIVp_2.iLptQ(this, enabled);
    }

    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return BIVp_2.sZiaC(this, factory);
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return BIVp_2.tPfB(this, uri, map);
    }
}
