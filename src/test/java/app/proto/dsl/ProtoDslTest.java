/*
 * Tests the Dsl wrappers around protobuf builders. Each XDsl.Dsl.create wraps a builder, its
 * setters write through to that builder, and build returns the finished message. Scalar, enum,
 * bytes and nested message fields are covered, including messages built from other built messages.
 * Repeated and map fields are also covered; their add, put and clear methods take the field's
 * current view as their first argument.
 */
package app.proto.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ProtoDslTest {
    /**
     * One ByteString is reused for every bytes field; protobuf compares ByteStrings by content.
     */
    private static final ByteString BYTES = ByteString.copyFromUtf8("bytes");

    @Test
    public void payloadsAndTheMessagesThatCarryThem() {
        // Only first and fourth are set, and reading fourth through the nested meta shows the
        // message was copied into the payload.
        NameDsl name = NameDsl.Dsl.create(Name.newBuilder());
        name.setFirst("a");
        name.setFourth("d");
        PayloadDsl payload = PayloadDsl.Dsl.create(Payload.newBuilder());
        payload.setLabel("save");
        payload.setBody(BYTES);
        payload.setCodec(Codec.CODEC_GZIP);
        payload.setMeta(name.build());
        payload.setCompressed(true);
        payload.setTail(BYTES);
        Payload built = payload.build();
        assertEquals("save", built.getLabel());
        assertEquals(Codec.CODEC_GZIP, built.getCodec());
        assertEquals("d", built.getMeta().getFourth());
        assertTrue(built.getCompressed());
        assertEquals(BYTES, built.getTail());

        // A plain builder makes the value shared by Action and Event; reading it back equal to the
        // original shows the field holds an equal message.
        PayloadValue value = PayloadValue.newBuilder().setValue(BYTES).build();
        ActionDsl action = ActionDsl.Dsl.create(Action.newBuilder());
        action.setPayload(value);
        action.setTarget(Target.TARGET_SERVER);
        assertEquals(Target.TARGET_SERVER, action.build().getTarget());
        EventDsl event = EventDsl.Dsl.create(Event.newBuilder());
        event.setId(BYTES);
        event.setSource(Source.SOURCE_CLIENT);
        event.setKind(Kind.KIND_ERROR);
        event.setPayload(value);
        // build is called twice on the same Dsl, so building does not end the wrapper's use.
        assertEquals(Kind.KIND_ERROR, event.build().getKind());
        assertEquals(value, event.build().getPayload());
        RecordDsl record = RecordDsl.Dsl.create(Record.newBuilder());
        record.setTitle("run");
        record.setArchived(true);
        record.setRevision(3);
        record.setTarget(Target.TARGET_CLIENT);
        assertEquals(3, record.build().getRevision());

        HeaderDsl header = HeaderDsl.Dsl.create(Header.newBuilder());
        header.setKey(BYTES);
        header.setNamespace("ns");
        KeyDsl key = KeyDsl.Dsl.create(Key.newBuilder());
        key.setPublicKey(BYTES);
        key.setSignature(BYTES);
        assertEquals("ns", header.build().getNamespace());
        assertEquals(BYTES, key.build().getSignature());
    }

    @Test
    public void metricsAndTheReportsAndSessionsBuiltOfThem() {
        SampleDsl sample = SampleDsl.Dsl.create(Sample.newBuilder());
        sample.setCount(4);
        sample.setRatio(0.5f);
        sample.setEnabled(true);
        CounterDsl counter = CounterDsl.Dsl.create(Counter.newBuilder());
        counter.setTotal(10);
        counter.setFailed(2);
        counter.setSkipped(1);
        MetricDsl metric = MetricDsl.Dsl.create(Metric.newBuilder());
        // A built Sample and Counter become Metric fields, and one Metric is built twice to fill
        // both header and appendix.
        metric.setCount(sample.build());
        metric.setSummary(counter.build());
        ReportDsl report = ReportDsl.Dsl.create(Report.newBuilder());
        report.setHeader(metric.build());
        report.setAppendix(metric.build());
        report.setFooter(Footer.newBuilder().setText("end").build());
        Report built = report.build();
        // The zero delta demands an exact float match, which 0.5f stores exactly.
        assertEquals(0.5f, built.getHeader().getCount().getRatio(), 0f);
        assertEquals(2, built.getAppendix().getSummary().getFailed());
        assertEquals("end", built.getFooter().getText());

        SessionDsl session = SessionDsl.Dsl.create(Session.newBuilder());
        // Config here is the Config message from this package, since no other Config is imported.
        session.setConfig(Config.newBuilder().putSettings("lang", "en").build());
        assertEquals("en", session.build().getConfig().getSettingsMap().get("lang"));
    }

    @Test
    public void repeatedAndMapFieldsAreAddedReadBackAndCleared() {
        BatchDsl batch = BatchDsl.Dsl.create(Batch.newBuilder());
        Event first = Event.newBuilder().setKind(Kind.KIND_INFO).build();
        // Repeated-field calls take the current list from getBatch; adding the same event twice
        // keeps both copies, and clearBatch empties the list.
        batch.addAllBatch(batch.getBatch(), List.of(first, first));
        assertEquals(List.of(first, first), batch.getBatch());
        batch.clearBatch(batch.getBatch());
        assertTrue(batch.getBatch().isEmpty());

        OptionsDsl options = OptionsDsl.Dsl.create(Options.newBuilder());
        options.addAllOptions(options.getOptions(), List.of("fast", "quiet"));
        assertEquals(List.of("fast", "quiet"), options.getOptions());
        // The built message counts the same two entries the Dsl list shows.
        assertEquals(2, options.build().getOptionsCount());

        TagsDsl tags = TagsDsl.Dsl.create(Tags.newBuilder());
        tags.putAllStringTags(tags.getStringTags(), Map.of("region", "eu", "tier", "1"));
        // Putting an existing key replaces its value, so "eu" becomes "us" while "tier" is
        // untouched.
        tags.putStringTag(tags.getStringTags(), "region", "us");
        tags.putAllIntTags(tags.getIntTags(), Map.of("level", 7));
        tags.setOwner(Owner.newBuilder().setId("p1").build());
        tags.setWeight(1.5);
        tags.setScope(Scope.SCOPE_GLOBAL);
        assertEquals(Map.of("region", "us", "tier", "1"), tags.getStringTags());
        // The boxed int map value is compared with 7 as an object.
        assertEquals(7, tags.getIntTags().get("level"));
        assertEquals(Scope.SCOPE_GLOBAL, tags.build().getScope());

        TypeDsl type = TypeDsl.Dsl.create(Type.newBuilder());
        type.setName("id");
        type.setKind(TypeKind.TYPE_KIND_SCALAR);
        type.setMode(Mode.MODE_READ);
        // getKind reads the value straight from the Dsl before any build.
        assertEquals(TypeKind.TYPE_KIND_SCALAR, type.getKind());
        assertEquals(Mode.MODE_READ, type.build().getMode());
    }
}
