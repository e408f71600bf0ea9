package app.protocol;

/**
 * Subclasses must supply encode; decode and sizeOf fall back to the defaults below.
 */
abstract public class BaseCodec {
		abstract public byte[] encode(Object payload);

		/**
		 * Returns the very array it was given, so overrides cast the result back to byte[].
		 */
		public Object decode(byte[] data) {
			return data;
		}

		/**
		 * Every codec that does not override this reports 0.
		 */
		public int sizeOf(Object payload) {
			return 0;
		}
}
