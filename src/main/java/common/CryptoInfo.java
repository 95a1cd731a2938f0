package common;

/** Encryption data of a sample. */
public final class CryptoInfo {
}
