/*
 * Holds VehicleVariant entries for a ParkedCarView owner. Its createArray override hands off to
 * allocateVariants, which returns a new VehicleVariant array of the requested size.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import se.ralnora.marcal.mixed.CachedArrayList;
import se.nornevan.software.trafficbuilder.view.graphics.assets.VehicleVariant;

/**
 * Simply a list of possible variants to render.
 */
class ParkedCarVariantList extends CachedArrayList<VehicleVariant> {

  final ParkedCarView owner;

  ParkedCarVariantList(final ParkedCarView owner) {
    super();

    this.owner = owner;
  }

  @Override
  protected VehicleVariant[] createArray(int size) {
    return allocateVariants(size);
  }

  protected VehicleVariant[] allocateVariants(int size) {
    return new VehicleVariant[size];
  }
}
