package semaphore.stocklib;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM byte cipher whose key is the SHA-256 of a key string. The output is a random 12-byte
 * IV, then the cipher text with its 16-byte tag: 28 bytes more than the input.
 */
public class Crypto {
	private static final int IV_LEN = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();
	/**
	 * AES-256: the key is the 32-byte digest, so any key string fits.
	 */
	private final SecretKeySpec key;

	public Crypto(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(hash, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(byte[] plain) {
		byte[] iv = new byte[IV_LEN];
		// A fresh IV per call, so the same input never encrypts to the same bytes.
		random.nextBytes(iv);
		byte[] sealed = run(Cipher.ENCRYPT_MODE, iv, plain, 0, plain.length);
		// The IV fills the first 12 bytes. A 4-byte input seals to 20 bytes, giving 32.
		byte[] out = Arrays.copyOf(iv, IV_LEN + sealed.length);
		System.arraycopy(sealed, 0, out, IV_LEN, sealed.length);
		return out;
	}

	/** Throws IllegalArgumentException when data was not made by encrypt with the same key. */
	public byte[] decrypt(byte[] data) {
		// SunJCE fails with a ProviderException, not a bad tag, on input shorter than the tag
		if (data.length < IV_LEN + TAG_BITS / 8)
			throw new IllegalArgumentException("not cipher text");
		// The first 12 bytes are the IV; the rest is cipher text and tag.
		return run(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LEN), data, IV_LEN, data.length - IV_LEN);
	}

	private byte[] run(int mode, byte[] iv, byte[] data, int offset, int length) {
		try {
			// A new Cipher per call, as Cipher instances are not thread-safe.
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv));
			return cipher.doFinal(data, offset, length);
		} catch (GeneralSecurityException e) {
			// A failed tag check (other key or changed bytes) surfaces here as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
