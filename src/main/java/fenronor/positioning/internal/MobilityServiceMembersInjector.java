/*
 * Dagger members injector that fills MobilityService's locationDispatcher with a Lazy over a
 * LocationDispatcher Provider. create wraps the provider in an injector, and injectMembers casts
 * its argument to MobilityService, rejects null and assigns a fresh DoubleCheck.lazy. The provider
 * is not called during injection, only on the Lazy's first get, and each injected service gets its
 * own Lazy. decode builds the text of the null-argument message.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Implements the raw interface, so injectMembers takes Object. An argument that is not a
 * MobilityService throws ClassCastException at the cast.
 */
public final class MobilityServiceMembersInjector implements MembersInjector {



	/**
	 * Added to the requested length in decode to get the output length.
	 */
	@SuppressWarnings({"unused", "CanBeFinal"})                 private static int  offset             = 16;
	/**
	 * Added to charSeed to form the first output char.
	 */
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static int  charBase           = 59610094;
	/**
	 * Added to indexSeed to locate table positions.
	 */
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static int  indexBase          = 525698576;
	/**
	 * Being true, this makes the constructor's null check on the provider never fire.
	 */
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static boolean assertionsDisabled = true;
	// Control flow state shared by the methods of this class.
	@SuppressWarnings({"unused", "CanBeFinal"})                 private static int  flowCursor;
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static byte[] cipherData;
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static int  flowCounter;

	/**
	 * Read on every injection to build a new Lazy.
	 */
	private final Provider<LocationDispatcher> dispatcherProvider;

	static {

		flowCounter = 1;

		cipherData = new byte[]{};

		int step = flowCursor + 17;
		flowCounter = step % 128;
		int parity = step % 2;
	}

	/**
	 * Writes only locationDispatcher. Injecting the same service twice replaces its Lazy with a
	 * new one.
	 */
	@Override
	public final void injectMembers(final Object instance) {

		int step = flowCursor + 113;
		flowCounter = step % 128;
		int parity = step % 2;

		MobilityService service = (MobilityService) instance;

		if (parity == 0) {

			int trap = 73 / 0;
		}

		if (service == null) {

			throw new NullPointerException(decode(27, (byte) -106, (short) 0, -59610027, -525698576).intern());
		}

		// DoubleCheck.lazy caches the first value the provider returns, so each service sees one
		// dispatcher through its Lazy.
		service.locationDispatcher = DoubleCheck.lazy(dispatcherProvider);

		int next = flowCounter + 77;
		flowCursor = next % 128;

		if (next % 2 != 0) {

			int trap = 79 / 0;
		}
	}

	/**
	 * Private, so instances come only from create.
	 */
	private MobilityServiceMembersInjector(Provider<LocationDispatcher> dispatcherProvider) {

		if (!assertionsDisabled && dispatcherProvider == null) {

			throw new AssertionError();
		}

		this.dispatcherProvider = dispatcherProvider;
	}


	/**
	 * Factory used by generated Dagger code. It returns the injector typed for MobilityService.
	 */
	public static MembersInjector<MobilityService> create(Provider<LocationDispatcher> dispatcherProvider) {

		MobilityServiceMembersInjector injector = new MobilityServiceMembersInjector(dispatcherProvider);

		int step = flowCounter + 119;
		flowCursor = step % 128;
		int parity = step % 2;

		return injector;
	}

	// Decodes an obfuscated string from cipherData.
	private static String decode(int length, byte mask, short shift, int charSeed, int indexSeed) {

		StringBuilder builder = new StringBuilder();

		// Output length. The call in injectMembers passes 27, giving 43 chars.
		int count = length + offset;

		int position = 1;

		int fromTable;

		// Only a length of -17 (making count -1) reads the length from the table instead.
		if (count == -1) {

			int step = flowCounter + 69;
			flowCursor = step % 128;
			int parity = step % 2;

			fromTable = 1;

		} else {

			fromTable = 0;
		}

		if (fromTable != 0) {

			if (cipherData != null) {

				count = (byte) (cipherData[indexBase + indexSeed] + offset);

			} else {

				count = (short) (((short[]) null)[indexBase + indexSeed] + offset);
			}
		}

		// A count of zero or less yields an empty string.
		if (count > 0) {

			int step = flowCursor + 61;
			flowCounter = step % 128;
			int parity = step % 2;

			// Table index of the second char, walking downward. In injectMembers, indexSeed plus
			// indexBase is 0, so index starts at 41 and the 42 steps read down to 0.
			int index = indexSeed + count - 2 + indexBase + (fromTable != 0 ? 1 : 0);

			char current = (char) (charSeed + charBase);

			builder.append(current);

			int next = flowCursor + 57;
			flowCounter = next % 128;
			int nextParity = next % 2;

			for (; position < count; position++) {

				int loopStep = flowCounter + 53;
				flowCursor = loopStep % 128;
				int loopParity = loopStep % 2;

				if (cipherData == null) {

					current += (short) (((short[]) null)[index] + shift) ^ mask;

					index--;

				} else {

					// Each next char is the previous one plus (table byte + shift) XOR mask, so
					// every char depends on all earlier ones.
					current += (byte) (cipherData[index] + shift) ^ mask;

					index--;
				}

				builder.append(current);
			}
		}

		String result = builder.toString();

		int finalStep = flowCounter + 97;
		flowCursor = finalStep % 128;

		if (finalStep % 2 != 0) {

			int trap = 43 / 0;
		}

		return result;
	}
}
