package example.helpers;

/** The enum the EnumConverter converts. */
public enum Color {
    RED, GREEN, BLUE
}
