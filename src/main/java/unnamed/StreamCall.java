/*
 * Defines an abstract stream call with empty lifecycle hooks, a validated parameter holder and a
 * factory base. StreamParams pairs TransportAttributes with CallOptions and rejects null in both
 * the constructor and the Builder setters; the Builder starts from EMPTY and DEFAULT. A
 * StreamFactory subclass must override one of its two create methods, because
 * createStreamWithOptions forwards to createStream, which throws by default.
 */
package unnamed;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public abstract class StreamCall extends StreamBase {

	/**
	 * Hooks do nothing by default, so subclasses override only those they need.
	 */
	public void onStarted() {
	}

	public void onStreamMessage(final ClientStreamListener messageProducer) {
	}

	public void onComplete() {
	}

	public static final class StreamParams {
		/** ストリームとともに用いられるTransportAttributes。nullにできません。 */
		public final TransportAttributes transportAttrs;
		/** このTransportAttributesのCallOptions 。nullにできません。 */
		public final CallOptions callOptions;

		public StreamParams(TransportAttributes transportAttrs, CallOptions callOptions) {
			// checkNotNull throws NullPointerException with the given name as its message.
			this.transportAttrs = Preconditions.checkNotNull(transportAttrs, "transportAttrs");
			this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions");
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("transportAttrs", transportAttrs).add("callOptions", callOptions).toString();
		}

		public static Builder builder() {
			return new Builder();
		}
		public CallOptions getCallOptions() {
			return callOptions;
		}

		public static final class Builder {
			public TransportAttributes transportAttrs = TransportAttributes.EMPTY;
			public CallOptions callOptions = CallOptions.DEFAULT;

			public Builder() {
			}
			public StreamParams build() {
				return new StreamParams(transportAttrs, callOptions);
			}
			public Builder setCallOptions(CallOptions callOptions) {
				this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions cannot be null");
				return this;
			}
			public Builder setTransportAttrs(TransportAttributes transportAttrs) {
				this.transportAttrs = Preconditions.checkNotNull(transportAttrs, "transportAttrs cannot be null");
				return this;
			}
		}
	}

	public abstract static class StreamFactory {
		@Deprecated
		public StreamCall createStream(CallOptions callOptions, ClientStreamListener listener) {
			throw new UnsupportedOperationException("Not implemented");
		}

		public StreamCall createStreamWithOptions(StreamParams streamParams, ClientStreamListener listener) {
			// Passes on only the CallOptions; the transport attributes are dropped here.
			return createStream(streamParams.getCallOptions(), listener);
		}
	}
}
