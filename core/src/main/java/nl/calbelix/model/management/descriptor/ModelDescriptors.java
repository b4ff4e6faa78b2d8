/*
 * Finds a model's descriptor by its model class, using a map that is filled once in the
 * constructor.
 */
package nl.calbelix.model.management.descriptor;

import java.util.HashMap;
import java.util.Map;

import nl.calbelix.model.core.references.Model;

public class ModelDescriptors {

    private final Map<Class<?>, ModelDescriptor<?>> descriptors = new HashMap<>();

    public ModelDescriptors(final ModelDescriptor<?>... descriptors) {
        for (final ModelDescriptor<?> descriptor : descriptors) {
            // A later descriptor for the same model class replaces an earlier one, so the last one
            // given wins.
            this.descriptors.put(descriptor.getModelClass(), descriptor);
        }
    }

    @SuppressWarnings("unchecked")
    public <M extends Model> ModelDescriptor<M> getDescriptorForModel(final Class<M> modelClass) {
        // A class that was never registered gives null rather than an exception.
        return (ModelDescriptor<M>) descriptors.get(modelClass);
    }
}
