/*
 * Writes the value returned by an any-getter accessor into JSON output. serializeAnyGetter reads
 * the accessor on the bean and writes nothing when the result is null. It passes a Map to the
 * cached MapSerializer when one is held, and otherwise to the general serializer.
 * resolveSerializer swaps a contextual serializer for the one the provider returns for this
 * property, so calls made after it use the resolved serializer.
 */
package app.serialize;

import e0.MapSerializer;

import java.util.Map;

import k.JsonGenerator;
import r.BeanProperty;
import r.JsonSerializer;
import r.MapperFeature;
import r.SerializationConfig;
import r.SerializerProvider;
import y.AnnotatedMember;

public class AnyGetterWriter {
   protected final AnnotatedMember _accessor;
   protected final BeanProperty _property;
   protected JsonSerializer<Object> _serializer;
   protected MapSerializer _mapSerializer;

   public AnyGetterWriter(BeanProperty property, AnnotatedMember accessor, JsonSerializer<?> serializer) {
      this._accessor = accessor;
      this._property = property;
      this._serializer = (JsonSerializer<Object>)serializer;
      // A typed MapSerializer reference lets serializeAnyGetter call its map-specific method
      // instead of the generic one.
      if(serializer instanceof MapSerializer) {
         this._mapSerializer = (MapSerializer)serializer;
      }

   }

   public void fixAccess(SerializationConfig config) {
      this._accessor.h(config.C(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
   }

   public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerProvider provider) {
      Object value = this._accessor.m(bean);
      if(value == null) {
         return;
      }

      if(!(value instanceof Map)) {
         provider.k(this._property.getType(), String.format("Value returned by 'any-getter' %s() not java.util.Map but %s", this._accessor.c(), value.getClass().getName()));
      }

      MapSerializer mapSerializer = this._mapSerializer;
      if(mapSerializer != null) {
         mapSerializer.I((Map)value, gen, provider);
         return;
      }

      this._serializer.f(value, gen, provider);
   }

   public void resolveSerializer(SerializerProvider provider) {
      // Only contextual serializers are re-resolved against the property; any other serializer is
      // kept as given.
      if(this._serializer instanceof ContextualSerializer) {
         JsonSerializer resolved = provider.T(this._serializer, this._property);
         this._serializer = resolved;
         if(resolved instanceof MapSerializer) {
            this._mapSerializer = (MapSerializer)resolved;
         }
      }

   }
}
