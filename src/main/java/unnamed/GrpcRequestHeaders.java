/*
 * Builds the ordered header list for a gRPC request: fixed pseudo-headers and gRPC headers first,
 * then the caller's own metadata with reserved names filtered out. The scheme follows usePlaintext
 * and the method follows useGet.
 */
package unnamed;

import com.google.common.base.Preconditions;

import okio.ByteString;

import java.util.ArrayList;
import java.util.List;

public class GrpcRequestHeaders {

    public static final Header2 HTTPS_SCHEME = new Header2(Header2.SCHEME_NAME, "https");
    public static final Header2 HTTP_SCHEME = new Header2(Header2.SCHEME_NAME, "http");
    public static final Header2 POST_METHOD = new Header2(Header2.METHOD_NAME, "POST");
    public static final Header2 GET_METHOD = new Header2(Header2.METHOD_NAME, "GET");
    public static final Header2 CONTENT_TYPE_GRPC = new Header2(GrpcHeaderNames.CONTENT_TYPE_KEY.name(), "application/grpc");
    public static final Header2 TE_TRAILERS = new Header2("te", "trailers");

    public static List<Header2> createRequestHeaders(ClientStreamListener headers, String defaultPath, String authority, String userAgent, boolean useGet, boolean usePlaintext) {
        Preconditions.checkNotNull(headers, "headers");
        Preconditions.checkNotNull(defaultPath, "defaultPath");
        Preconditions.checkNotNull(authority, "authority");

        // These keys are removed from the caller's headers object itself, so it is changed by this
        // call; their values come from the fixed entries added below instead.
        headers.remove(GrpcHeaderNames.CONTENT_TYPE_KEY);
        headers.remove(GrpcHeaderNames.TE_KEY);
        headers.remove(GrpcHeaderNames.USER_AGENT_KEY);

        int sizeOf = HeaderSizer.sizeOf(headers);
        // Room is reserved for the seven fixed entries added before the metadata: scheme, method,
        // authority, path, user agent, content type and te.
        List<Header2> headerList = new ArrayList<>(sizeOf + 7);
        if (usePlaintext) {
            headerList.add(HTTP_SCHEME);
        } else {
            headerList.add(HTTPS_SCHEME);
        }
        if (useGet) {
            headerList.add(GET_METHOD);
        } else {
            headerList.add(POST_METHOD);
        }

        headerList.add(new Header2(Header2.AUTHORITY_NAME, authority));
        headerList.add(new Header2(Header2.PATH_NAME, defaultPath));
        headerList.add(new Header2(GrpcHeaderNames.USER_AGENT_KEY.name(), userAgent));

        headerList.add(CONTENT_TYPE_GRPC);
        headerList.add(TE_TRAILERS);
        // Serialized headers alternate between key and value
        byte[][] serializedHeaders = HeaderBlockCodec.serialize(headers);
        // Steps by two because each even index holds a key and the next index its value.
        for (int i = 0; i < serializedHeaders.length; i += 2) {
            ByteString key = ByteString.of(serializedHeaders[i]);
            if (isNonPseudoHeader(key.utf8())) {
                headerList.add(new Header2(key, ByteString.of(serializedHeaders[i + 1])));
            }
        }
        return headerList;
    }

    /**
     * Skips names starting with a colon and, ignoring case, the content-type and user-agent names,
     * so metadata cannot repeat the fixed entries. The te key is not checked here because it was
     * removed from the headers earlier.
     */
    public static boolean isNonPseudoHeader(String name) {
        return !name.startsWith(":") && !GrpcHeaderNames.CONTENT_TYPE_KEY.name().equalsIgnoreCase(name) && !GrpcHeaderNames.USER_AGENT_KEY.name().equalsIgnoreCase(name);
    }
}
