// Stand-in for the servers that targeting-URL lookups ask: it holds documents by path like the metadata stand-in.
package stubs;

import java.io.IOException;

public class LookupServer extends MetadataServer {
    public LookupServer() throws IOException {
        super();
    }
}
