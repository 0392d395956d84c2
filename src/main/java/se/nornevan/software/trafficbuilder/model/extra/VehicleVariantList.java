/*
 * Works like the parked car list but is owned by a ParkedTrailerView. createArray delegates to
 * allocateVariants, which allocates a new VehicleVariant array of the given size.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import se.ralnora.marcal.mixed.CachedArrayList;
import se.nornevan.software.trafficbuilder.view.graphics.assets.VehicleVariant;

class VehicleVariantList extends CachedArrayList<VehicleVariant> {

  final ParkedTrailerView owner;

  VehicleVariantList(final ParkedTrailerView owner) {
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
