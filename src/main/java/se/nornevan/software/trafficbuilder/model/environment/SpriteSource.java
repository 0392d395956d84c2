package se.nornevan.software.trafficbuilder.model.environment;

/**
 * Empty abstract type with no members.
 */
public abstract class SpriteSource {

}
