package com.zxing;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */
public enum EncodeHintType {

  /**
   * Specifies what degree of error correction to use, for example in QR Codes.
   */
  ERROR_CORRECTION,

  /**
   * Specifies what character encoding to use where applicable.
   */
  CHARACTER_SET,

  /**
   * Specifies the symbol shape for Data Matrix.
   */
  DATA_MATRIX_SHAPE,

  /**
   * The minimal size for generating barcode.
   * @deprecated
   */
  @Deprecated
  MIN_SIZE,

  /**
   * The maximal size for generating barcode.
   * @deprecated
   */
  @Deprecated
  MAX_SIZE,

  /**
   * The margin around the core image content.
   */
  MARGIN,

  /**
   * Specifies whether to use compaction for PDF417.
   */
  PDF417_COMPACT,

  /**
   * Specifies what compaction mode to use for PDF417.
   */
  PDF417_COMPACTION,

  /**
   * Specifies the dimensions for PDF417.
   */
  PDF417_DIMENSIONS,

  /**
   * Compaction layers for Aztec.
   */
  AZTEC_LAYERS,

  /**
   * Which QR version to use.
   */
  QR_VERSION
}
