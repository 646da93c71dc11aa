package dev.grace.api.check;

/**
 * Groups checks by the type of behaviour they target.
 */
public enum CheckCategory {
    COMBAT,
    MOVEMENT,
    BEHAVIOUR,
    EXPLOIT
}
