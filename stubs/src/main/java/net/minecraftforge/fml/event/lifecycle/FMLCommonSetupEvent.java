package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge's FMLCommonSetupEvent: posted on the mod bus once every registry is filled. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
