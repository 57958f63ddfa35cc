package SymeVio;

/// Option flag constants.
class SignatureFlags
{
  //#region Flags

  /// <summary>
  /// None. This means that no explicit option is associated with the method.
  /// </summary>
  static final int OPTION_NONE = 0x0000;

  /// <summary>
  /// Set. This means that an explicit option is associated with the method.
  /// </summary>
  static final int OPTION_SET = 0x0001;

  //#endregion
}
