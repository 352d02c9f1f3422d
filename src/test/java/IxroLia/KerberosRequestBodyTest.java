package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** KerberosRequestBody to DER and back; the primitive encodings checked against Apache Kerby's. */
class KerberosRequestBodyTest
{
   static KerberosRequestBody body()
   {
      KerberosRequestBody b = new KerberosRequestBody();
      ((KdcOptions) b.context0.value).flags = KdcOptions.FORWARDABLE;
      b.field1.value = "A.TEST";
      b.field2.nameType = 2;
      b.field2.names.addAll(List.of("mongodb", "localhost"));
      b.field3.value = Instant.parse("2030-01-01T00:00:00Z");
      b.field4.value = 3000000000L;
      b.field5.value = Instant.parse("2030-01-02T12:34:56Z");
      b.field6.types.addAll(List.of(18, 17));
      return b;
   }

   static byte[] encode(Asn1Element e)
   {
      EncodeBuffer out = new EncodeBuffer();
      e.encodeTo(out);
      return out.toByteArray();
   }

   @Test
   void roundTripWithOptionalField()
   {
      KerberosRequestBody b = body();
      b.field161.setPresent(true);
      b.field161.value = new byte[203];
      b.field161.value[0] = 0x04;
      b.field161.value[1] = (byte) 0x81;
      b.field161.value[2] = (byte) 200;
      byte[] der = encode(b);
      assertEquals(0x30, der[0] & 0xff);
      assertEquals(0x82, der[1] & 0xff);
      assertEquals(der.length - 4, ((der[2] & 0xff) << 8) | (der[3] & 0xff));

      KerberosRequestBody d = new KerberosRequestBody();
      assertEquals(der.length, d.decode(der, 0));
      assertTrue(d.valid);
      assertEquals(KdcOptions.FORWARDABLE, ((KdcOptions) d.context0.value).flags);
      assertEquals("A.TEST", d.field1.value);
      assertEquals(2, d.field2.nameType);
      assertEquals(List.of("mongodb", "localhost"), d.field2.names);
      assertEquals(b.field3.value, d.field3.value);
      assertEquals(3000000000L, d.field4.value);
      assertEquals(b.field5.value, d.field5.value);
      assertEquals(List.of(18, 17), d.field6.types);
      assertTrue(d.field161.isPresent());
      assertArrayEquals(b.field161.value, d.field161.value);
      assertFalse(d.field162.isPresent());
      assertArrayEquals(der, encode(d));
   }

   @Test
   void decodeRejectsDamagedBodies()
   {
      byte[] der = encode(body());
      KerberosRequestBody truncated = new KerberosRequestBody();
      byte[] cut = Arrays.copyOf(der, der.length - 1);
      cut[1]--;
      assertEquals(0, truncated.decode(cut, 0));
      assertFalse(truncated.valid);

      byte[] extra = Arrays.copyOf(der, der.length + 2);
      extra[1] += 2;
      extra[der.length] = 0x05;
      KerberosRequestBody trailing = new KerberosRequestBody();
      assertEquals(0, trailing.decode(extra, 0));
      assertFalse(trailing.valid);

      KerberosRequestBody noOptions = body();
      noOptions.context0.setPresent(false);
      byte[] bare = encode(noOptions);
      KerberosRequestBody d = new KerberosRequestBody();
      assertEquals(bare.length, d.decode(bare, 0));
      assertTrue(d.valid);
      assertFalse(d.context0.isPresent());
   }

   @Test
   void primitivesMatchKerby() throws Exception
   {
      KerberosRequestBody b = body();
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.kdc.KdcOptions(KdcOptions.FORWARDABLE).encode(),
         encode(b.context0.value));
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.KerberosTime(b.field5.value.toEpochMilli()).encode(), encode(b.field5));
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.base.PrincipalName(List.of("mongodb", "localhost"),
         org.apache.kerby.kerberos.kerb.type.base.NameType.NT_SRV_INST).encode(), encode(b.field2));
   }
}
