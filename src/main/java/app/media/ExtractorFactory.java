package app.media;

import java.io.IOException;

import app.choice.ComponentHub;

public interface ExtractorFactory {

    /**
     * Creation can fail with IOException, which callers must handle.
     */
    p_2 createExtractor(ComponentHub context) throws IOException;
}
